// Stand-in for uk.co.deanwild:materialshowcaseview (not served here), written from the app's calls.
// Settings shared by the steps of a sequence: the wait before each step appears.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}

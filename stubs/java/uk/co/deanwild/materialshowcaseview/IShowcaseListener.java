// Stand-in for uk.co.deanwild:materialshowcaseview (not served here), written from the app's calls.
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    /** Called once a step goes away, whether by its dismiss text or by its skip text. */
    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}

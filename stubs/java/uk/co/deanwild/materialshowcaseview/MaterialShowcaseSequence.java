// Stand-in for uk.co.deanwild:materialshowcaseview (not served here), written from the app's calls.
// Tour steps shown one after another: each step appears when the one before is dismissed. How far
// a sequence got is kept in SharedPreferences under its id, so every step shows once per id: a
// sequence that was finished or skipped has fired and does not start again (until resetAll).
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private static final int FIRED = -1;

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> steps = new ArrayList<>();
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView step) {
        steps.add(step);
        return this;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public boolean hasFired() {
        return stored() == FIRED;
    }

    public void start() {
        if (!hasFired()) {
            show(stored());
        }
    }

    private int stored() {
        return MaterialShowcaseView.prefs(activity).getInt("status_" + sequenceId, 0);
    }

    private void store(int status) {
        MaterialShowcaseView.prefs(activity).edit().putInt("status_" + sequenceId, status).apply();
    }

    private void show(final int index) {
        if (index >= steps.size()) {
            store(FIRED);
            return;
        }
        MaterialShowcaseView step = steps.get(index);
        if (config != null) {
            step.delay = config.getDelay();
        }
        step.onHidden = () -> {
            store(index + 1);
            show(index + 1);
        };
        step.onSkipped = () -> store(FIRED);
        step.show(activity);
    }
}

// Stand-in for uk.co.deanwild:materialshowcaseview (not served here), written from the app's calls.
// One tour step: a full-window overlay in the mask colour over the activity, with a title, a
// content text, a dismiss text and (when given) a skip text. Tapping the dismiss text hides the
// step, tapping the skip text skips the rest of the tour; either way the listener hears of it.
// Its texts carry the ids tv_title, tv_content, tv_dismiss and tv_skip from the app's resources,
// which the app looks up once the step is displayed.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView dismissView;
    private final TextView skipView;
    private IShowcaseListener listener;
    private boolean displayed;
    long delay;
    Runnable onHidden;
    Runnable onSkipped;

    public MaterialShowcaseView(Context context) {
        super(context);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = text(context, "tv_title");
        contentView = text(context, "tv_content");
        dismissView = text(context, "tv_dismiss");
        skipView = text(context, "tv_skip");
        skipView.setVisibility(GONE);
        box.addView(titleView);
        box.addView(contentView);
        box.addView(dismissView);
        box.addView(skipView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dismissView.setOnClickListener(v -> hide());
        skipView.setOnClickListener(v -> skip());
    }

    private static TextView text(Context context, String idName) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id != 0) {
            view.setId(id);
        }
        return view;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("material_showcase_sequences", Context.MODE_PRIVATE);
    }

    /** Forgets every sequence that has fired, so the tours show again. */
    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    void show(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing() || displayed) {
                return;
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            displayed = true;
            if (listener != null) {
                listener.onShowcaseDisplayed(this);
            }
        }, delay);
    }

    /** Dismisses this step; a sequence goes on with its next step. */
    public void hide() {
        if (dismiss() && onHidden != null) {
            onHidden.run();
        }
    }

    /** Dismisses this step and ends its sequence. */
    public void skip() {
        if (dismiss() && onSkipped != null) {
            onSkipped.run();
        }
    }

    private boolean dismiss() {
        if (!displayed) {
            return false;
        }
        displayed = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
        return true;
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        /** The view the step is about; this overlay covers the whole window, target included. */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setTitleText(CharSequence title) {
            view.titleView.setText(title);
            return this;
        }

        public Builder setTitleText(int titleResId) {
            view.titleView.setText(titleResId);
            return this;
        }

        public Builder setContentText(CharSequence content) {
            view.contentView.setText(content);
            return this;
        }

        public Builder setContentText(int contentResId) {
            view.contentView.setText(contentResId);
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            view.dismissView.setText(dismissText);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            view.dismissView.setTextColor(color);
            return this;
        }

        public Builder setSkipText(CharSequence skipText) {
            view.skipView.setText(skipText);
            view.skipView.setVisibility(VISIBLE);
            return this;
        }

        /** The overlay is a plain rectangle over the window already. */
        public Builder withRectangleShape() {
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            view.setBackgroundColor(maskColour);
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}

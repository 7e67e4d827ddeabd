/*
 * Puts a one-step guided-tour highlight over a given view using the MaterialShowcaseView library,
 * restyles its text views once shown, and records tour progress in shared preferences. getInstance
 * must run before showcase, because it sets the static preference helper that showcase and its
 * listeners read. Each call builds a sequence keyed by the caller's id, and the library's record
 * of whether that id has fired sets IS_APP_TOUR_FINISH. The sequence starts only when a display or
 * restart flag is set and APP_TOUR_SKIP is not, so one skip stops every later call from starting.
 */
package com.valneza.enjaycrm.singleton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valneza.enjaycrm.activity.R;
import com.valneza.enjaycrm.activity.others.ConvertLeadSuggestionShowcase;
import com.google.android.material.snackbar.Snackbar;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class PresentShowCaseView {
    /**
     * Static and shared by all instances; each getInstance call replaces it with the helper for
     * the given context.
     */
    static MySharedPreference myPreference;
    private PresentShowCaseView() {
    }
    /**
     * Builds a new object on every call; only the static preference helper is shared between them.
     */
    public static PresentShowCaseView getInstance(Context context){
        PresentShowCaseView presentShowCaseView = new PresentShowCaseView();
        myPreference = MySharedPreference.getInstance(context);
        return presentShowCaseView;
    }
    public interface ShowCaseViewInterFace{
        void OnDismiss();
    }
    public void showcase(Activity activity, View view, String title, String content, String id,
                         ShowCaseViewInterFace showCaseViewInterFace){
        // A null activity returns before any preference is written.
        if(activity==null) return;
        ShowcaseConfig config=new ShowcaseConfig();
        config.setDelay(100);
        // The id names this sequence, so calls with different ids are tracked separately by the
        // library.
        MaterialShowcaseSequence sequence=new MaterialShowcaseSequence(activity,id);

        // The finish flag reflects only the id of the latest call, so an earlier unseen step can
        // be overwritten by a later seen one.
        if(sequence.hasFired()){
            myPreference.saveBooleanData("IS_APP_TOUR_FINISH",true);
        }else{
            view.requestFocus();
            myPreference.saveBooleanData("IS_APP_TOUR_FINISH",false);
        }

        sequence.setConfig(config);

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(activity)
                        .setTarget(view)
                        .setDismissText("GOT IT")
                        .setDismissTextColor(activity.getResources().getColor(R.color.AppTourSkip))
                        .setTitleText(title)
                        .setContentText(content)
                        .withRectangleShape()
                        .setSkipText("SKIP")
                        .setMaskColour(Color.argb(200, 30, 30, 30))
                        .setListener(new IShowcaseListener() {
                            @Override
                            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                                // The root view's string form is saved so the skip handler can
                                // tell whether this view's screen was the last one to display a
                                // showcase.
                                myPreference.saveData("SHOWCASE_ROOT_VIEW",String.valueOf(view.getRootView()));
                                // One params object is shared by the skip and dismiss texts,
                                // giving both the same 10-pixel margins.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(10, 10, 10, 10);
                                TextView tv_skip = materialShowcaseView.findViewById(R.id.tv_skip);
                                tv_skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                tv_skip.setTextColor(ContextCompat.getColor(activity, R.color.AppTourSkip));
                                tv_skip.setLayoutParams(params);
                                tv_skip.setTypeface(tv_skip.getTypeface(),Typeface.BOLD);
                                tv_skip.setBackground(ContextCompat.getDrawable(activity, R.drawable.simple_border));
                                TextView tv_dismiss = materialShowcaseView.findViewById(R.id.tv_dismiss);
                                tv_dismiss.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                tv_dismiss.setLayoutParams(params);
                                tv_dismiss.setTextColor(ContextCompat.getColor(activity, R.color.AppTourSkip));
                                // The dismiss, and later the title, typeface is taken from
                                // tv_skip, which already has bold applied.
                                tv_dismiss.setTypeface(tv_skip.getTypeface(), Typeface.BOLD);
                                tv_dismiss.setBackground(ContextCompat.getDrawable(activity, R.drawable.simple_border));
                                TextView tv_title = materialShowcaseView.findViewById(R.id.tv_title);
                                tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                                tv_title.setTypeface(tv_skip.getTypeface(), Typeface.BOLD);
                                TextView tv_content = materialShowcaseView.findViewById(R.id.tv_content);
                                tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                                // Replaces the library's own skip click handling, so skipping goes
                                // through this code.
                                tv_skip.setOnClickListener(v -> {
                                    if(materialShowcaseView.isShown()) {
                                        materialShowcaseView.skip();
                                    }
                                    // Saved before the snackbar check; the gate around
                                    // sequence.start reads it, so no later showcase starts.
                                    myPreference.saveBooleanData("APP_TOUR_SKIP",true);
                                    if (activity instanceof ConvertLeadSuggestionShowcase){
                                        ((ConvertLeadSuggestionShowcase) activity).onResume();
                                    }
                                    // The snackbar shows only when the saved root string still
                                    // matches this view's root, i.e. no other screen's showcase
                                    // was displayed in between.
                                    if(myPreference.getData("SHOWCASE_ROOT_VIEW").equals(String.valueOf(view.getRootView()))) {
                                        Snackbar.make(activity.findViewById(android.R.id.content), activity.getResources().getString(R.string.snackbar_showcase_skip2), Snackbar.LENGTH_LONG).show();
                                    }
                                });

                                tv_dismiss.setOnClickListener(v -> {
                                    if(materialShowcaseView.isShown()) {
                                        materialShowcaseView.hide();
                                    }
                                    IShowcaseListener listener1 = new IShowcaseListener() {
                                        @Override
                                        public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                                        }

                                        @Override
                                        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                                            showCaseViewInterFace.OnDismiss();
                                        }
                                    };
                                });
                            }

                            @Override
                            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                                // The caller's callback must not be null, since it is called
                                // without a check.
                                showCaseViewInterFace.OnDismiss();
                            }
                        })
                        .build()
        );
        // Either flag enables the tour, but APP_TOUR_SKIP overrides both.
        if(myPreference.getBooleanData("APP_TOUR_DISPLAY") || myPreference.getBooleanData("APP_TOUR_RESTART")) {
            if(!myPreference.getBooleanData("APP_TOUR_SKIP")) {
                sequence.start();
            }
        }
    }
}

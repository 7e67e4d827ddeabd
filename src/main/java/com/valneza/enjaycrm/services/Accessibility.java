package com.valneza.enjaycrm.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valneza.enjaycrm.singleton.MySharedPreference;

/**
 * Accessibility service of the WhatsApp automation (ModuleListFragment's automation sheet).
 * <p>
 * The list screen opens WhatsApp (or WhatsApp Business) with a prepared message through
 * Utils.sendWhatsappMsg and keeps the text under KEY_MESSAGE_DESCRIPTION. While
 * KEY_AUTOMATION_STARTED is set and that text is pending, this service presses WhatsApp's send
 * button once and goes back, so the list screen resumes and schedules the next message.
 * bGetServiceStatus tells the list screen whether the system has the service connected.
 */
public class Accessibility extends AccessibilityService {

    private static final String WHATSAPP = "com.whatsapp";
    private static final String WHATSAPP_BUSINESS = "com.whatsapp.w4b";
    // Time for WhatsApp to take the tap before the service goes back to the app.
    private static final long BACK_DELAY = 1000;

    private static boolean serviceStatus = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * true while the system has this service connected.
     */
    public static boolean bGetServiceStatus() {
        return serviceStatus;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        serviceStatus = true;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || event.getPackageName() == null)
            return;
        String packageName = event.getPackageName().toString();
        if (!packageName.equals(WHATSAPP) && !packageName.equals(WHATSAPP_BUSINESS))
            return;

        MySharedPreference myPreference = MySharedPreference.getInstance(this);
        if (!myPreference.getBooleanData("KEY_AUTOMATION_STARTED"))
            return;
        String message = myPreference.getData("KEY_MESSAGE_DESCRIPTION");
        if (message == null || message.isEmpty())
            return;

        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null)
            root = event.getSource();
        AccessibilityNodeInfo sendButton = findById(root, packageName + ":id/send");
        if (sendButton == null)
            return;

        // The text is cleared first, so later events of the same chat do not send it again.
        myPreference.saveData("KEY_MESSAGE_DESCRIPTION", "");
        sendButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
        handler.postDelayed(() -> performGlobalAction(GLOBAL_ACTION_BACK), BACK_DELAY);
    }

    /**
     * The first node under node (itself included) whose resource id is viewId.
     */
    private AccessibilityNodeInfo findById(AccessibilityNodeInfo node, String viewId) {
        if (node == null)
            return null;
        if (viewId.equals(node.getViewIdResourceName()))
            return node;
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findById(node.getChild(i), viewId);
            if (found != null)
                return found;
        }
        return null;
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        serviceStatus = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        serviceStatus = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

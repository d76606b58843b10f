package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raldator.sdk.app.model.MessageEvent;
import com.raldator.sdk.app.util.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 悬浮按钮: an icon in the game Activity's content view that opens GiftBagActivity.
 */
public class RaldatorXF {

    public static final int REQUEST_CODE_SWITCH_ACCOUNT = 500;
    public static final int RESULT_CODE_SWITCH_ACCOUNT = 501;

    private static ImageView sButton;
    private static boolean sVip;
    /** Receives GiftBagActivity's MessageEvent while the button shows. */
    private static final RaldatorXF sSubscriber = new RaldatorXF();

    public static void show() {
        final Activity activity = RaldaTorSDK.mActivity;
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (sButton != null && sButton.getParent() == content) {
            return;
        }
        remove();
        sButton = new ImageView(activity);
        sButton.setImageResource(Util.getIdByName(activity, "drawable", sVip ? "raldator_float_vip" : "raldator_float"));
        sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, GiftBagActivity.class), REQUEST_CODE_SWITCH_ACCOUNT);
            }
        });
        content.addView(sButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        EventBus.getDefault().register(sSubscriber);
    }

    /**
     * Type 2, a switch of account, removes the button until the next login shows it.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        if (event.type == 2) {
            onDestroy();
        }
    }

    /**
     * VIP look when either value is not 0.
     */
    public static void setFloat(int vip, int yz) {
        sVip = vip != 0 || yz != 0;
        if (sButton != null) {
            sButton.setImageResource(Util.getIdByName(sButton.getContext(), "drawable", sVip ? "raldator_float_vip" : "raldator_float"));
        }
    }

    public static void onDestroy() {
        remove();
        // The next login starts with the plain look until its VIP state is known.
        sVip = false;
    }

    private static void remove() {
        if (sButton != null) {
            ViewGroup parent = (ViewGroup) sButton.getParent();
            if (parent != null) {
                parent.removeView(sButton);
            }
            sButton = null;
            EventBus.getDefault().unregister(sSubscriber);
        }
    }
}

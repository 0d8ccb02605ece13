/*
 * A modal screen that shows a text panel inflated from a layout, 2.5 units ahead. It is attached
 * to the world scene on "moonlight" and to the camera scene otherwise. Touch, look-down and
 * swipe-up each dismiss it and then post the primary, timeout or back action. With no back action,
 * swipe-up instead resets the yaw offset to the current head yaw.
 */
package com.landevia.vr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.landevia.app.AppInfo;
import com.landevia.app.Main;
import com.landevia.preview.jackwhite.R;

@SuppressWarnings("WeakerAccess")
public class DialogScreen extends Scene {
  /**
   * Set by dismiss, and checked by DialogTimeoutTask to stop polling.
   */
  boolean dismissed;
  final View view;
  private String message;
  private Runnable primaryAction;
  private Runnable timeoutAction;
  private Runnable backAction;
  final PanelNode viewNode;
  private TextView textView;

  DialogScreen(final AppDelegate app, String text, int layout, Runnable primary, Runnable timeout, Runnable back) {
    super(app);
    message = text;
    primaryAction = primary;
    timeoutAction = timeout;
    backAction = back;
    LayoutInflater inflater = (LayoutInflater)app.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    view = inflater.inflate(layout, null);
    textView = ((TextView)view.findViewById(R.id.text));
    textView.setText(text);
    view.measure(0, 0);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    viewNode = new PanelNode();
    viewNode.scaleBy(0.625F).translateYZ(0.0F, 0.0F, -2.5F);
    viewNode.setColor(1.0F);
    // onShow runs before refreshText first hands the view to the panel.
    onShow();
    refreshText();
    if (AppInfo.sdkName.equals("moonlight")) {
      app.worldScene.addNode(viewNode);
    } else {
      app.cameraScene.addNode(viewNode);
    }
    // Polls every 500 ms, calling onPoll until dismissed.
    Main.postDelayed(new DialogTimeoutTask(this), 500L);
  }

  /**
   * Assumes this dialog is the stack top. After popping it, either schedules showGoodbye once the
   * 500 ms fade ends, or resumes and fades in the screen below and removes the panel 600 ms later.
   */
  private void dismiss() {
    dismissed = true;
    long now = System.currentTimeMillis();
    onPause();
    fade(0.0F, now, 500L);
    this.app.screenStack.pop();
    if (this.app.screenStack.empty()) {
      Main.postDelayed(new DialogEmptyStackTask(this), 500L);
    } else {
      this.app.currentScreen = ((Scene)this.app.screenStack.peek());
      this.app.currentScreen.onResume();
      this.app.currentScreen.fade(1.0F, now, 500L);
      Main.postDelayed(new DialogPopTask(this), 600L);
    }
  }

  protected void onShow() {
  }

  protected void onPoll() {
  }

  /**
   * Actions are posted rather than run directly, so they execute after the dismissal work has
   * returned.
   */
  protected void onTimeout() {
    if (timeoutAction != null) {
      Main.post(timeoutAction);
    }
  }

  protected void onPrimary() {
    if (primaryAction != null) {
      Main.post(primaryAction);
    }
  }

  /**
   * Re-measures after a text change so the panel gets the new size.
   */
  protected void refreshText() {
    textView.setText(message);
    view.measure(0, 0);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    viewNode.setView(view);
  }

  @Override
  final void onLookDown() {
    dismiss();
    onTimeout();
  }

  @Override
  final void onSwipeUp() {
    if (backAction != null) {
      dismiss();
      Main.post(backAction);
    } else {
      float[] headOrientation = app.getHeadOrientation();
      app.setYawOffset(headOrientation[0]);
    }
  }

  @Override
  final void onTouch() {
    dismiss();
    onPrimary();
  }

  @Override
  final Scene fade(float alpha, long startTime, long duration) {
    viewNode.fadeAlpha(alpha, startTime, duration);
    return this;
  }

  /**
   * Reports the panel alpha, so onButtonEvent ignores keys while it is below 1, as during fade-in.
   */
  @Override
  final float getAverageColor() {
    return viewNode.getAlpha();
  }
}

/*
 * Shows the drawable named "splash", looked up by name at run time, as the whole screen and fades
 * it from 20% to full opacity over 1.5 seconds. The activity is its own animation listener. Start
 * and repeat are ignored, so a subclass acts on the fade's end in onAnimationEnd, which it must
 * implement.
 */
package com.mibetix.jellyblast;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

// The splash: a placeholder image fading in; the subclass hears the animation's end.
public abstract class JellyBaseSplashActivity extends Activity implements Animation.AnimationListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageResource(getResources().getIdentifier("splash", "drawable", getPackageName()));
        setContentView(image);

        Animation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1500);
        animation.setAnimationListener(this);
        image.startAnimation(animation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

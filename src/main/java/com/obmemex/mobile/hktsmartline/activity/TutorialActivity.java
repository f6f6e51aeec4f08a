/*
 * Pages through a fixed sequence of fourteen tutorial images, with one index into imgIds selecting
 * the image shown. The previous and next buttons and horizontal flings on the image move that
 * index by one, clamped to the first and last image. A skip button, hidden when the intent extra
 * FROM is "MORE", asks whether to add an overseas phone number. It then leaves the tutorial for
 * either the number-adding screen or the main tab screen.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.IFMCMainTabActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.AppUtil;
import com.obmemex.mobile.hktsmartline.util.Constants;

public class TutorialActivity extends CustomActivity {

    /**
     * Stays between 0 and imgIds.length - 1 (13); every move checks the bound before changing it.
     */
    private int currentImgIndex;
    private ImageView tutorialImgs;
    private Button previous, next, skip;
    private int[] imgIds;

    /**
     * Fling limits: finger travel in pixels and speed in pixels per second, both of which must be
     * exceeded on the same axis.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private final GestureDetector gdt = new GestureDetector(new GestureListener());
    /**
     * Set when the user chooses to add a number from the skip dialog; public static so other
     * screens can read it, and never reset in this class.
     */
    public static Boolean addAndBackToKeypad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.hideTitle(this);
        setContentView(R.layout.tutorial);

        tutorialImgs = (ImageView) findViewById(R.id.tutorial_imgs);

        previous = (Button) findViewById(R.id.tutorial_previous);
        next = (Button) findViewById(R.id.tutorial_next);
        skip = (Button) findViewById(R.id.tutorial_skip);

        imgIds = new int[]{R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3,
                R.drawable.tutorial_4, R.drawable.tutorial_5, R.drawable.tutorial_6,
                R.drawable.tutorial_7, R.drawable.tutorial_8, R.drawable.tutorial_9,
                R.drawable.tutorial_10, R.drawable.tutorial_11, R.drawable.tutorial_12,
                R.drawable.tutorial_13, R.drawable.tutorial_14};

        tutorialImgs.setImageResource(imgIds[0]);
        currentImgIndex = 0;
        String from = getIntent().getStringExtra("FROM");
        // The skip button is hidden only when FROM is non-empty and equals "MORE"; a missing,
        // empty or other value shows it. Example: FROM "MORE" hides it, while FROM null keeps it.
        if(!(AppUtil.isNullOrEmpty(from) || !from.equals("MORE"))){
            skip.setVisibility(View.GONE);
        }else{
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(TutorialActivity.this)
                            .setMessage(R.string.add_oversea_phone_no_confirm_msg)
                            .setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Both answers start the next screen and then finish, so the
                                    // tutorial does not stay on the back stack.
                                    startActivity(new Intent(TutorialActivity.this,
                                            PhoneNoAddActivity.class));
                                    addAndBackToKeypad = true;
                                    finish();
                                }
                            }).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(TutorialActivity.this, IFMCMainTabActivity.class));
                            finish();
                        }
                    }).show();
                }
            });
        }

        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // At the first image the press does nothing; there is no wrap-around.
                if (currentImgIndex > 0) {

                    currentImgIndex = currentImgIndex - 1;
                    tutorialImgs.setImageResource(imgIds[currentImgIndex]);

                }

            }
        });

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (currentImgIndex < imgIds.length - 1) {

                    currentImgIndex = currentImgIndex + 1;
                    tutorialImgs.setImageResource(imgIds[currentImgIndex]);

                }

            }
        });

        tutorialImgs.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gdt.onTouchEvent(event);
                // Returning true consumes the down event too, which the GestureDetector needs in
                // order to receive the rest of the gesture and report a fling.
                return true;
            }
        });

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // Horizontal motion is tested first, so a diagonal fling passing both tests counts as
            // horizontal. Example: moving from x 400 to x 250 is 150 pixels, over 120, and with
            // velocityX of -800 the next image slides in from the right; at the last image the
            // index stays put.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (!Constants.release) {
                    Log.d("On-the-go", "Right to left");
                }
                if (currentImgIndex < imgIds.length - 1) {
                    currentImgIndex = currentImgIndex + 1;
                    tutorialImgs.setAnimation(AnimationUtils.loadAnimation(TutorialActivity.this, R.anim.slide_in_right));
                    tutorialImgs.setImageResource(imgIds[currentImgIndex]);
                }
                return false; // Right to left
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                if (!Constants.release) {
                    Log.d("On-the-go", "Left to right");
                }
                if (currentImgIndex > 0) {
                    currentImgIndex = currentImgIndex - 1;
                    tutorialImgs.setAnimation(AnimationUtils.loadAnimation(TutorialActivity.this, android.R.anim.slide_in_left));
                    tutorialImgs.setImageResource(imgIds[currentImgIndex]);
                }
                return false; // Left to right
            }

            // Vertical flings are recognised but change nothing; every branch returns false, so no
            // fling is reported as handled.
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                return false; // Bottom to top
            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                return false; // Top to bottom
            }
            return false;
        }
    }

}

/*
 * Shows a swipeable walkthrough in a ViewFlipper with five page-indicator views. A rightward swipe
 * goes back a page, and any other swipe goes forward. A forward swipe on the last page, or the
 * skip button, closes the screen. mCurrentPage is 1-based and moves with the flipper so the
 * matching indicator stays lit.
 */
package com.valvaria.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashMap;

public class NewUserActivity extends BusinessActivity implements
		View.OnTouchListener {
	private ViewFlipper mImagesPlipper;

	private Animation mLeftInAnimation;
	private Animation mLeftOutAnimation;
	private Animation mRightInAnimation;
	private Animation mRightOutAnimation;

	/**
	 * mPages comes from the flipper's child count, while the indicator map holds keys 1 to 5.
	 */
	private int mPages;
	private int mCurrentPage;

	/**
	 * Holds the x of the last ACTION_DOWN, which is compared with the ACTION_UP x to find the
	 * swipe direction.
	 */
	float preX;
	private Button mBtnStep;
	private TextView mPage1, mPage2, mPage3, mPage4, mPage5;
	private HashMap<Integer, TextView> mPagesMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_user_teach);
		mImagesPlipper = (ViewFlipper) findViewById(R.id.new_user_flipper);
		mBtnStep = (Button) findViewById(R.id.btn_stepover);
		mBtnStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewUserActivity.this.finish();
			}
		});

		mPage1 = (TextView) findViewById(R.id.new_user_page1);
		mPage2 = (TextView) findViewById(R.id.new_user_page2);
		mPage3 = (TextView) findViewById(R.id.new_user_page3);
		mPage4 = (TextView) findViewById(R.id.new_user_page4);
		mPage5 = (TextView) findViewById(R.id.new_user_page5);

		mLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		mLeftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
		mRightInAnimation = AnimationUtils.loadAnimation(this,R.anim.push_right_in);
		mRightOutAnimation = AnimationUtils.loadAnimation(this,R.anim.push_right_out);

		mPages = mImagesPlipper.getChildCount();
		mCurrentPage = 1;

		mPagesMap = new HashMap<Integer, TextView>();
		mPagesMap.put(1, mPage1);
		mPagesMap.put(2, mPage2);
		mPagesMap.put(3, mPage3);
		mPagesMap.put(4, mPage4);
		mPagesMap.put(5, mPage5);

		mImagesPlipper.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			preX = x;
			break;
		case MotionEvent.ACTION_UP:
			// Only a strictly larger x counts as backwards. A tap, with down and up both at 200,
			// falls to the else branch and moves forward.
			if (x > preX) {
				if (mCurrentPage > 1) {
					mImagesPlipper.setInAnimation(mRightInAnimation);
					mImagesPlipper.setOutAnimation(mRightOutAnimation);
					mImagesPlipper.showPrevious();
					--mCurrentPage;
					// The new page's indicator is lit and the one just left is dimmed.
					mPagesMap.get(mCurrentPage).setBackgroundResource(R.drawable.new_user_teach_selected);
					mPagesMap.get(mCurrentPage + 1).setBackgroundResource(R.drawable.new_user_teach_unselected);
				}
			} else {
				if (mCurrentPage < mPages) {
					mImagesPlipper.setInAnimation(mLeftInAnimation);
					mImagesPlipper.setOutAnimation(mLeftOutAnimation);
					mImagesPlipper.showNext();
					++mCurrentPage;
					mPagesMap.get(mCurrentPage).setBackgroundResource(R.drawable.new_user_teach_selected);
					mPagesMap.get(mCurrentPage - 1).setBackgroundResource(R.drawable.new_user_teach_unselected);
				}else{
					// Swiping forward on the last page closes the walkthrough.
					this.finish();
				}
			}
			break;
		}
		// Every event is consumed, so the flipper keeps receiving touches and ACTION_UP arrives
		// after ACTION_DOWN.
		return true;
	}
}

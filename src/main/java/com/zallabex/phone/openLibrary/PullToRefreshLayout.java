package com.zallabex.phone.openLibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallabex.phone.openLibrary.pullableview.Pullable;

/**
 * Pull-to-refresh around a Pullable content (a PullableListView). Pulling the content down past
 * the threshold and letting go calls onRefresh; pulling it up past the threshold calls
 * onLoadMore. The content then stays open until refreshFinish / loadmoreFinish.
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	private static final int INIT = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;
	private static final int LOADING = 3;

	private int state = INIT;
	private OnRefreshListener listener;
	private View content;
	private TextView headView;
	private TextView footView;
	/**
	 * Pull distance in px; positive is down (refresh), negative is up (load more).
	 */
	private int pull = 0;
	/**
	 * Distance past which a release refreshes or loads, and at which the content waits.
	 */
	private int dist;
	private float lastx, lasty, starty;
	private boolean pulldown;
	private ValueAnimator back;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				content = getChildAt(i);
				break;
			}
		}
		dist = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		// Head and foot sit just outside the top and bottom edges and come in with the content.
		headView = CreateTip(ALIGN_PARENT_TOP);
		footView = CreateTip(ALIGN_PARENT_BOTTOM);
		SetPull(0);
	}

	private TextView CreateTip(int rule) {
		TextView tip = new TextView(getContext());
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.parseColor("#999999"));
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dist);
		para.addRule(rule);
		addView(tip, para);
		return tip;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	private void SetPull(int value) {
		pull = value;
		if (content != null)
			content.setTranslationY(pull);
		headView.setTranslationY(pull - dist);
		footView.setTranslationY(pull + dist);
		// At rest both tips are hidden, not only pushed outside the edges.
		headView.setVisibility(pull > 0 ? VISIBLE : INVISIBLE);
		footView.setVisibility(pull < 0 ? VISIBLE : INVISIBLE);
		if (state == REFRESHING)
			headView.setText("正在刷新...");
		else
			headView.setText(pull >= dist ? "释放立即刷新" : "下拉刷新");
		if (state == LOADING)
			footView.setText("正在加载...");
		else
			footView.setText(-pull >= dist ? "释放立即加载" : "上拉加载更多");
	}

	// 动画回到 to
	private void BackTo(int to) {
		if (back != null)
			back.cancel();
		back = ValueAnimator.ofInt(pull, to);
		back.setDuration(200);
		back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				SetPull((Integer) animation.getAnimatedValue());
			}
		});
		back.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While refreshing or loading, the content keeps its touches and no new pull starts.
		if (content == null || state == REFRESHING || state == LOADING)
			return super.dispatchTouchEvent(ev);
		Pullable pullable = (Pullable) content;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastx = ev.getX();
			lasty = ev.getY();
			state = INIT;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (state == INIT) {
				float dy = y - lasty;
				boolean vertical = Math.abs(dy) > Math.abs(ev.getX() - lastx);
				lastx = ev.getX();
				lasty = y;
				if (vertical && ((dy > 0 && pullable.canPullDown()) || (dy < 0 && pullable.canPullUp()))) {
					state = PULLING;
					pulldown = dy > 0;
					starty = y;
					if (back != null)
						back.cancel();
					// The content stops tracking this finger while the pull lasts.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			}
			// Half the finger's travel, so the pull feels heavy.
			int value = (int) ((y - starty) / 2);
			if (pulldown ? value < 0 : value > 0) {
				// Back past the start: the content scrolls again from here.
				SetPull(0);
				state = INIT;
				lasty = y;
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
			} else {
				SetPull(value);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == PULLING) {
				if (pull >= dist) {
					state = REFRESHING;
					BackTo(dist);
					if (listener != null)
						listener.onRefresh(this);
				} else if (-pull >= dist) {
					state = LOADING;
					BackTo(-dist);
					if (listener != null)
						listener.onLoadMore(this);
				} else {
					state = INIT;
					BackTo(0);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Ends a refresh and closes the head. result is 0 on success; the head closes either way.
	 * Does nothing when no refresh is running.
	 */
	public void refreshFinish(int result) {
		if (state != REFRESHING)
			return;
		state = INIT;
		BackTo(0);
	}

	/**
	 * Ends a load-more and closes the foot, like refreshFinish.
	 */
	public void loadmoreFinish(int result) {
		if (state != LOADING)
			return;
		state = INIT;
		BackTo(0);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}

/*
 * Provides a text field that looks up bus exchange or station suggestions as the user types, and
 * shows them in a list drawn over the screen. Each user edit first notifies the listener with
 * null. After 700 ms without further edits, the posted runnable starts a background thread, whose
 * reply comes back to sHandler as message 1 (with the array) or 0 (for a null reply). Replies are
 * copied into the shared suggestions list on the UI thread and shown in an AbsoluteLayout with id
 * suggestionLayout, which the hosting Activity's content must contain. The power flag, cleared by
 * every setText, stops programmatic text changes from starting a lookup, and requestTimeMark drops
 * replies to superseded requests.
 */
package com.valvaria.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvaria.activity.R;
import com.valvaria.service.BusSearchJSONService;
import com.valvaria.util.CommonUtil;
import com.valvaria.vo.BusinessData;
import com.valvaria.vo.CityConfig;

import java.util.ArrayList;

/**
 * 动态搜索下拉列表
 */
public class Suggestion extends FrameLayout implements AdapterView.OnItemClickListener {
    /**
     * Values of the XML "target" attribute; they choose which lookup the background thread calls.
     */
    private static final String ACTION_EXCHANGE = "exchange";
    private static final String ACTION_STATION = "station";

    private Context context;
    private SuggestionEditText editText;
    private ListView listView;
    private ImageView leftLine;
    private ImageView rightLine;
    private ImageView bottomLine;
    /**
     * Caller-set amount subtracted from the screen y of the list and of each border line.
     */
    private int offset;
    private ArrayList<BusinessData> suggestions = new ArrayList<BusinessData>();
    private SuggestionAdapter suggestAdapter;
    private SuggestionChoosenLisitener sChoosenListener;
    private MySuggestionService sgSer;
    /**
     * False means the next text change came from setText and must not start a lookup;
     * afterTextChanged sets it back to true.
     */
    private boolean power = true;
    /**
     * Last trimmed text sent for lookup, or the last chosen name; text equal to it starts no new
     * lookup, and the background thread reads this field when it runs.
     */
    private String input;
    private String target = ACTION_EXCHANGE;
    private boolean isShowing;
    /**
     * Time of the latest scheduled lookup; a thread whose captured mark no longer matches when its
     * reply arrives discards the reply.
     */
    private long requestTimeMark;

    public Suggestion(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Read with no namespace; any value other than exchange or station makes the lookup thread
        // post no message.
        String targetValue = attrs.getAttributeValue(null, "target");
        if (targetValue != null) {
            target = targetValue;
        }
        editText = new SuggestionEditText(context);
        // TextView's constructor sets the empty text before the watcher is added, so power is reset here.
        power = true;
        LayoutParams rl = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(rl);
        addView(editText);
        editText.addTextChangedListener(tw);
        // Hint is read from the android namespace and forwarded to the inner edit text.
        String hintValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        if (!TextUtils.isEmpty(hintValue)) {
            editText.setHint(hintValue);
        }
        listView = new ListView(context);
        suggestAdapter = new SuggestionAdapter(context, suggestions);
        listView.setAdapter(suggestAdapter);
        listView.setCacheColorHint(Color.WHITE);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDividerHeight(1);
        listView.setDivider(context.getResources().getDrawable(R.drawable.gray_line));
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard; returning false lets the list still scroll
                // and handle item clicks.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });

        // The three gray lines form the left, right and bottom border of the list, and are placed
        // once the list has a measured size.
        leftLine = new ImageView(context);
        leftLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_line));
        rightLine = new ImageView(context);
        rightLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_line));
        bottomLine = new ImageView(context);
        bottomLine.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_line));
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOffSet(int offset) {
        this.offset = offset;
    }

    /**
     * Must be set before the user types, because afterTextChanged calls the listener without a
     * null check.
     */
    public void setSuggestionChoosenListener(SuggestionChoosenLisitener sChoosen) {
        this.sChoosenListener = sChoosen;
    }

    private TextWatcher tw = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Skips exactly one change after setText, then rearms.
            if (!power) {
                power = true;
            } else {
                // Null tells the listener that any earlier choice no longer matches the text.
                sChoosenListener.onSuggestionChoosen(editText, null);
                // Empty text, or text whose trimmed form equals input, closes the list without a
                // lookup; e.g. typing "abc " after "abc" was requested trims to "abc", so no
                // request is sent and the list is hidden.
                if (s.toString().equals("") || editText.getText().toString().trim().equals(input)) {
                    removeSuggestionListView();
                } else {
                    input = s.toString().trim();
                    if (sgSer == null) {
                        sgSer = new MySuggestionService();
                    }
                    // Restarting the delay on each keystroke means only the last edit within 700
                    // ms is looked up, and the new mark also invalidates a thread already running.
                    requestTimeMark = System.currentTimeMillis();
                    sHandler.removeCallbacks(sgSer);
                    sHandler.postDelayed(sgSer, 700);
                    // Remove-then-add recreates the spinner; addProgress also skips adding when a
                    // view with its id is still present.
                    editText.removeProgress();
                    editText.addProgress();
                }
            }
        }
    };

    /**
     * Created while the view is built, so it runs on that thread's looper, and the list and
     * spinner are changed there.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 means results arrived (in obj); 0 means the request returned null. The list is not shown if
            // the user cleared the text meanwhile.
            if (msg.what == 1) {
                // The adapter's list is refilled here, on the UI thread, never on the lookup's thread.
                suggestions.clear();
                // The array is copied into the same list object the adapter holds, so
                // notifyDataSetChanged in showSuggestionResult sees the new rows.
                for (BusinessData d : (BusinessData[]) msg.obj) {
                    suggestions.add(d);
                }
                if (!"".equals(editText.getText().toString().trim())) {
                    showSuggestionResult();
                }
                editText.removeProgress();
            } else if (msg.what == 0) {
                removeSuggestionListView();
                editText.removeProgress();
            }
        };
    };

    /**
     * Positions the list under the edit text first, and places the border lines only after the
     * list's next layout, because they need its measured width and height.
     */
    private void showSuggestionResult() {
        isShowing = true;
        int[] asXY = new int[2];
        editText.getLocationOnScreen(asXY);
        setListViewLay(asXY);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setLinesLay(asXY);
                // Removed on its first call, so the lines are placed once per showing.
                listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Views are added only while the list is detached, so later replies reposition the list
        // rather than add it again; context must be an Activity.
        if (listView.getParent() == null) {
            AbsoluteLayout absoluteLayout = (AbsoluteLayout) ((ViewGroup) ((Activity) context)
                    .findViewById(android.R.id.content)).findViewById(R.id.suggestionLayout);
            absoluteLayout.addView(listView);
            absoluteLayout.addView(leftLine);
            absoluteLayout.addView(rightLine);
            absoluteLayout.addView(bottomLine);
        }
        suggestAdapter.notifyDataSetChanged();
    }

    /**
     * Also called when nothing is shown, e.g. on empty text or a null reply; it detaches the list
     * and all three lines from suggestionLayout.
     */
    public void removeSuggestionListView() {
        isShowing = false;
        AbsoluteLayout absoluteLayout = (AbsoluteLayout) ((ViewGroup) ((Activity) context)
                .findViewById(android.R.id.content)).findViewById(R.id.suggestionLayout);
        absoluteLayout.removeView(listView);
        if (leftLine != null) {
            absoluteLayout.removeView(leftLine);
        }
        if (rightLine != null) {
            absoluteLayout.removeView(rightLine);
        }
        if (bottomLine != null) {
            absoluteLayout.removeView(bottomLine);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // input is set before setText, so editing back to this name starts no lookup; setText
        // clears power, so the watcher skips this change and sends no null.
        String selectedName = suggestions.get(position).getName();
        input = selectedName;
        editText.setText(selectedName);
        // Notified after setText, so the listener sees the chosen name already in the field.
        sChoosenListener.onSuggestionChoosen(editText, suggestions.get(position));
        editText.setSelection(selectedName.length());
        removeSuggestionListView();
    }

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // While the list is shown, a resize moves the list after the edit text's next layout, and
        // moves the lines after the list's own following layout, using the same new position.
        if (isShowing) {
            editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] asXY = new int[2];
                    editText.getLocationOnScreen(asXY);
                    setListViewLay(asXY);
                    editText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setLinesLay(asXY);
                            listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
            });
        }
    }

    /**
     * Left line: 1dp wide, list height, at the edit text's x. Right line: at x plus the edit text
     * width. Bottom line: list width, at the list's bottom. E.g. edit text at (20, 300), height
     * 50, offset 25 and list height 400 put the side lines at y 325 and the bottom line at y 725.
     */
    private void setLinesLay(int[] editTextPosOnScreen) {
        android.widget.AbsoluteLayout.LayoutParams rl3 = new android.widget.AbsoluteLayout.LayoutParams(
                (int) CommonUtil.convertDip2Pixel(context, 1), listView.getHeight(), editTextPosOnScreen[0],
                editTextPosOnScreen[1] + editText.getHeight() - offset);
        leftLine.setLayoutParams(rl3);
        android.widget.AbsoluteLayout.LayoutParams rl4 = new android.widget.AbsoluteLayout.LayoutParams(
                (int) CommonUtil.convertDip2Pixel(context, 1), listView.getHeight(), editTextPosOnScreen[0]
                        + editText.getWidth(), editTextPosOnScreen[1] + editText.getHeight() - offset);
        rightLine.setLayoutParams(rl4);
        android.widget.AbsoluteLayout.LayoutParams rl5 = new android.widget.AbsoluteLayout.LayoutParams(
                listView.getWidth(), (int) CommonUtil.convertDip2Pixel(context, 1), editTextPosOnScreen[0],
                editTextPosOnScreen[1] + editText.getHeight() + listView.getHeight() - offset);
        bottomLine.setLayoutParams(rl5);
    }

    /**
     * The list is as wide as the edit text and a fixed 320dp tall whatever the row count; its top
     * is the edit text's bottom minus offset, e.g. 300 + 50 - 25 = 325.
     */
    private void setListViewLay(int[] editTextPosOnScreen) {
        android.widget.AbsoluteLayout.LayoutParams rl2 = new android.widget.AbsoluteLayout.LayoutParams(
                editText.getWidth(), (int) CommonUtil.convertDip2Pixel(context, 320), editTextPosOnScreen[0],
                editTextPosOnScreen[1] + editText.getHeight() - offset);
        listView.setLayoutParams(rl2);
    }

    /**
     * A caller can pass false so its next text change starts no lookup.
     */
    public void setPower(boolean power) {
        this.power = power;
    }

    /**
     * Shows the names from the shared suggestions list; item ids are positions.
     */
    class SuggestionAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<BusinessData> data;

        public SuggestionAdapter(Context context, ArrayList<BusinessData> data) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are created once as TextViews with 18dp text, 10dp side padding and 20dp top
            // and bottom padding, and are reused through convertView.
            if (convertView == null) {
                TextView tv = new TextView(context);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                tv.setPadding((int) CommonUtil.convertDip2Pixel(context, 10), (int)
                                CommonUtil.convertDip2Pixel(context, 20),
                        (int) CommonUtil.convertDip2Pixel(context, 10), (int) CommonUtil.convertDip2Pixel(context, 20));
                convertView = tv;
            }

            ((TextView) convertView).setText(data.get(position).getName());
            return convertView;
        }
    }

    /**
     * Posted to sHandler, so run starts on the handler's thread; the lookup itself runs on a new
     * thread each time.
     */
    class MySuggestionService implements Runnable {
        @Override
        public void run() {
            new Thread() {
                @Override
                public void run() {
                    // Captured at start; if another edit schedules a lookup before the reply
                    // arrives, the marks differ and the reply is dropped.
                    long mRunTimeMark = requestTimeMark;
                    BusSearchJSONService sugSer = new BusSearchJSONService(null);
                    if (target.equals(ACTION_EXCHANGE)) {
                        // input and target are read from the fields at this moment, so the text
                        // sent is the latest trimmed text.
                        BusinessData[] result = sugSer.busExchangeSuggestion(input,
                                CityConfig.CITY_CONFIG.cityCode);
                        if (mRunTimeMark == requestTimeMark) {
                            if (result != null) {
                                sHandler.obtainMessage(1, result).sendToTarget();
                            } else {
                                // A null reply sends 0, which closes the list and the spinner.
                                sHandler.sendEmptyMessage(0);
                            }
                        }
                    } else if (target.equals(ACTION_STATION)) {
                        BusinessData[] result = sugSer.busStationSuggestion(input,
                                CityConfig.CITY_CONFIG.cityCode);
                        if (mRunTimeMark == requestTimeMark) {
                            if (result != null) {
                                sHandler.obtainMessage(1, result).sendToTarget();
                            } else {
                                sHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                };
            }.start();
        }
    }

    /**
     * Single-line field that shows a spinner inside the enclosing Suggestion while a lookup is
     * pending.
     */
    class SuggestionEditText extends EditText {
        private Context context;
        /**
         * Id used to find a spinner already added to the parent.
         */
        private final static int PROGRESID = 10101011;
        private ProgressBar progressBar;

        public SuggestionEditText(Context context) {
            super(context);
            this.context = context;
            setSingleLine(true);
        }

        public void addProgress() {
            // The parent is the enclosing Suggestion, so this works only after the field has been
            // added to it.
            FrameLayout fl = (FrameLayout) getParent();
            if (fl.findViewById(PROGRESID) == null) {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
                progressBar.setId(PROGRESID);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                flp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                progressBar.setLayoutParams(flp);
                // The margin still applies after setLayoutParams because flp is the same object,
                // and the view is added afterwards.
                flp.rightMargin = (int) CommonUtil.convertDip2Pixel(context, 10);
                fl.addView(progressBar);
            }
        }

        public void removeProgress() {
            // Removes only the latest spinner created; does nothing before the first addProgress.
            if (progressBar != null) {
                FrameLayout fl = (FrameLayout) getParent();
                fl.removeView(progressBar);
            }
        }

        @Override
        public void setText(CharSequence text, BufferType type) {
            // Programmatic text changes that pass through this override mark the next watcher call
            // to be skipped.
            power = false;
            super.setText(text, type);
        }
    }
}

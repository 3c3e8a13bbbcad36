/*
 * Stands in for the device and the system around the app. The constructor prepares the device.
 * launch, search and the app's own starts push activities onto stack. Every wait goes through
 * step: it advances the main looper by STEP ms, lets manage start requested activities and drop
 * finished ones, then sleeps STEP ms of real time so the app's threads progress. Each entry
 * remembers its caller and request code, so remove can hand a result to the activity below. The
 * rest reads the screen (texts, dialogs, toasts) and plays the user's input.
 */
package com.valvaria.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvaria.util.CityConfigDBHelp;
import com.valvaria.util.MapUtil;
import com.valvaria.util.WindowParams;
import com.valvaria.vo.GPSInfo;
import com.valvaria.vo.MapObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone around the app under Robolectric: the device's part (SIM, cell, storage, permissions)
 * and the system's activity manager (starting what the app starts, singleTop and CLEAR_TOP, back,
 * results, menus). Activities the app cannot resolve itself (share, installer, settings) are kept
 * in {@link #external}.
 */
public class Phone {
	public static final String IMEI = "860000000000001";
	/**
	 * Both the looper's virtual time and the real sleep advance by this amount per step, so each
	 * check in until costs at least this much real time.
	 */
	private static final long STEP = 40;

	/**
	 * One activity on the stack: its controller, the entry that started it, the request code
	 * (negative when no result is wanted) and its intent.
	 */
	static class Entry {
		ActivityController<? extends Activity> controller;
		Entry caller;
		int requestCode;
		Intent intent;
	}

	/**
	 * Bottom first; the last entry is the showing activity.
	 */
	public final List<Entry> stack = new ArrayList<Entry>();
	public final List<Intent> external = new ArrayList<Intent>();
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device as the app finds it: SIM ready in cell 4321/1234 of 460-00, SD card with room. */
	public Phone() throws Exception {
		// Resets the stub server, so each test starts from the same server data.
		stubs.StubServer.start().reset();
		PackageManager pm = app.getPackageManager();
		// Every permission the manifest requests is granted up front, so the app's permission
		// checks pass.
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setNetworkOperator("46000");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1234, 4321);
		shadowOf(tm).setCellLocation(cell);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The counts are total, free and available blocks, so half the card is free.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		// a fresh install: the app's database directory exists and holds nothing yet
		new File(CityConfigDBHelp.DB_PATH).mkdirs();
		// The database file is deleted, so the app must build it anew at start.
		new File(CityConfigDBHelp.DB_PATH, CityConfigDBHelp.DB_NAME).delete();
	}

	/** The prefs an earlier run of the app left: its account, last city and the intro seen. */
	public void ranBefore(String user, String password, String cityCode) {
		// The password is stored as the CommonUtil.MD5Encryption digest of the plain text, not the
		// text itself.
		app.getSharedPreferences("userconfig", Context.MODE_PRIVATE).edit().putString("username", user)
				.putString("password", com.valvaria.util.CommonUtil.MD5Encryption(password))
				.putString("lastcitycode", cityCode).putString("clientversion", "3.2").commit();
	}

	/** Taps the app's icon; the app starts to work when the phone runs. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The launcher intent is resolved to the manifest's launcher activity; a missing one would
		// make ri null here.
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		// No caller and request code -1: the launcher wants no result.
		start(intent, null, -1);
		// The activity is set up, but the work it posts waits until the phone runs.
		return top();
	}

	/** Presses a button of the showing dialog (DialogInterface.BUTTON_POSITIVE, ...). */
	public void press(int which) {
		((android.app.AlertDialog) dialog()).getButton(which).performClick();
		// Lets the click's posted work, and any activity it starts, take effect.
		run(0);
	}

	/**
	 * Launches the app (unless it shows already) and goes on to its map as a new user would: the first city on the city
	 * picker, the intro skipped; waits for the tiles and hot data on the screen. With a log, prints
	 * each screen passed and each user step.
	 */
	public MapShowActivity toMap(java.io.PrintStream log) {
		if (top() == null)
			launch();
		say(log, "[app] " + describe());
		// Waits until the app has moved on from MainActivity to whatever screen comes next.
		until("the first screen after start-up", () -> !(top() instanceof MainActivity));
		if (top() instanceof BusinessCitySelectActivity) {
			say(log, "[app] " + describe());
			ListView cities = (ListView) top().findViewById(R.id.cityList);
			say(log, "[user] picks " + cities.getAdapter().getItem(1));
			// Row 0 is a header (ReturningUserTest sees a letter before the city), so row 1 is the
			// first city.
			cities.performItemClick(null, 1, 1);
			until("the map", () -> !(top() instanceof BusinessCitySelectActivity));
		}
		if (top() instanceof NewUserActivity) {
			say(log, "[app] " + describe());
			say(log, "[user] skips the intro");
			click(R.id.btn_stepover);
		}
		until(MapShowActivity.class);
		ready();
		return top(MapShowActivity.class);
	}

	/** Waits until every tile on the screen has its picture and (below level 4) its hot data. */
	public void ready() {
		until("the map's tiles", () -> {
			for (MapObject mo : tiles())
				if (mo.isInScreen() && (mo.isNeedDownLoad() || !mo.isLoaded()
						|| mo.getHotElements() == null && WindowParams.ZOOM_MAP_LEVEL < 4))
					return false;
			return true;
		});
	}

	/**
	 * The map's tiles as MapUtil.mapList holds them now, copied: the app's map threads add and
	 * remove tiles while a test reads them, so a test walks this copy and never the list itself.
	 */
	public static List<MapObject> tiles() {
		List<MapObject> out = new ArrayList<MapObject>();
		// toArray copies the list in one call; null slots are skipped.
		for (Object mo : MapUtil.mapList.toArray())
			if (mo != null)
				out.add((MapObject) mo);
		return out;
	}

	/** Runs the phone until the cell tower's fix of my position is in (GPSInfo sets lat, then lng). */
	public void waitFix() {
		// Both must be non-zero. Because lat is set before lng, a check on lat alone could pass
		// between the two writes.
		until("a fix of my position", () -> GPSInfo.getGPSInfo().getLat() != 0 && GPSInfo.getGPSInfo().getLng() != 0);
	}

	/** Whether a thread that cls starts (an inner class of cls that extends Thread) still runs. */
	public static boolean running(Class<?> cls) {
		// A thread counts when its class name starts with cls's name plus "$", that is, a nested
		// or anonymous class of cls.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(cls.getName() + "$"))
				return true;
		return false;
	}

	private static void say(java.io.PrintStream log, String line) {
		if (log != null)
			log.println(line);
	}

	public Activity top() {
		// null when nothing is on the stack.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		Activity a = top();
		if (!cls.isInstance(a))
			throw new AssertionError("showing " + describe() + " instead of " + cls.getSimpleName());
		return (T) a;
	}

	/** Runs the phone for about millis (the main looper's clock and real time for the threads). */
	public void run(long millis) {
		// At least one step runs even for 0, so run(0) always idles the looper once and lets
		// manage act.
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the phone until cond holds, at most 20 s. */
	public void until(String what, BooleanSupplier cond) {
		// cond is checked before each step, so a condition already true returns without running
		// the phone. Past 20 s the error names the current screen.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited for " + what + "; showing " + describe());
			step();
		}
	}

	public <T extends Activity> T until(Class<T> cls) {
		until(cls.getSimpleName(), () -> cls.isInstance(top()));
		return top(cls);
	}

	private void step() {
		// idleFor moves the paused main looper's clock forward by STEP and runs whatever falls due
		// in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		manage();
		try {
			// The real sleep lets the app's background threads, which go by wall time, progress
			// alongside.
			Thread.sleep(STEP);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts what the app started, then takes finished activities off the stack. */
	private void manage() {
		ShadowActivity.IntentForResult next;
		// The for-result queue and the plain queue both record each start, so both are drained to
		// keep them in step.
		while ((next = shadowOf(app).peekNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivityForResult();
			shadowOf(app).getNextStartedActivity();
			// The showing activity is taken as the caller, so a result it asked for reaches it
			// when the new activity finishes.
			start(next.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), next.requestCode);
		}
		// Walks from the top down, so removing an entry never shifts one still to visit.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing())
				remove(e);
		}
	}

	private void start(Intent intent, Entry caller, int requestCode) {
		// An implicit intent is resolved against the app's manifest. When nothing matches, it goes
		// to external and nothing starts.
		if (intent.getComponent() == null) {
			List<ResolveInfo> ri = app.getPackageManager().queryIntentActivities(intent, 0);
			if (ri.isEmpty()) {
				external.add(intent);
				return;
			}
			intent.setClassName(ri.get(0).activityInfo.packageName, ri.get(0).activityInfo.name);
		}
		String cls = intent.getComponent().getClassName();
		int launchMode;
		try {
			launchMode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError("not in the manifest: " + cls);
		}
		boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		// CLEAR_TOP finds the topmost instance of the class and destroys everything above it.
		// Unless singleTop, it also destroys that instance, so a fresh one is built. E.g. [Map,
		// List, Detail] with CLEAR_TOP and singleTop for Map: List and Detail go, and Map gets the
		// intent through newIntent.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).controller.get().getClass().getName().equals(cls)) {
					while (stack.size() > i + 1)
						destroy(stack.remove(stack.size() - 1));
					if (!singleTop)
						destroy(stack.remove(i));
					break;
				}
			}
		}
		Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// A singleTop start onto the same class hands the intent to the showing activity instead
		// of creating another.
		if (singleTop && top != null && top.controller.get().getClass().getName().equals(cls)) {
			top.controller.newIntent(intent);
			return;
		}
		Entry e = new Entry();
		e.caller = caller;
		e.requestCode = requestCode;
		e.intent = intent;
		try {
			e.controller = Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException ex) {
			throw new AssertionError(ex);
		}
		// The old top is paused before the new one is created and stopped after it is set up, as
		// the system does. A finishing top is left for manage to remove.
		if (top != null && !top.controller.get().isFinishing())
			top.controller.pause();
		stack.add(e);
		e.controller.setup();
		if (top != null && !top.controller.get().isFinishing())
			top.controller.stop();
	}

	private void remove(Entry e) {
		// i is the index before removal, so after the removal wasTop means the entry had been
		// last.
		int i = stack.indexOf(e);
		stack.remove(i);
		boolean wasTop = i == stack.size();
		Activity a = e.controller.get();
		if (wasTop)
			e.controller.pause();
		if (wasTop && !stack.isEmpty()) {
			Entry below = stack.get(stack.size() - 1);
			// The activity below is restarted, given the result, then resumed, so onActivityResult
			// comes before onResume.
			below.controller.restart();
			// A result goes only to the entry that started e, and only when it asked for one
			// (requestCode >= 0).
			if (e.caller == below && e.requestCode >= 0)
				shadowOf(below.controller.get()).callOnActivityResult(e.requestCode,
						shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			below.controller.resume();
		}
		destroy(e);
	}

	private void destroy(Entry e) {
		e.controller.pause().stop().destroy();
	}

	/** The back key on the showing activity. */
	public void back() {
		Activity a = top();
		// Both down and up are sent, as a real key press would, so an activity acting on either
		// one sees it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0);
	}

	/** Opens the options menu of the showing activity and picks the item with this title. */
	public void menu(String title) {
		Activity a = top();
		// A fresh RoboMenu is filled through the activity's own create and prepare callbacks, so
		// the items match what it builds at that moment.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle())) {
				a.onOptionsItemSelected(menu.getItem(i));
				run(0);
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	public void click(int id) {
		View v = top().findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + id + " on " + describe());
		v.performClick();
		run(0);
	}

	/** The dialog showing last, or null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it shows; a dismissed one gives null.
		return d != null && d.isShowing() ? d : null;
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the phone until the latest toast is text. */
	public void waitToast(String text) {
		until(text, () -> text.equals(toast()));
	}

	/** How many toasts the phone has shown: taken before an action, for {@link #waitToast(String, int)}. */
	public int toasts() {
		return ShadowToast.shownToastCount();
	}

	/**
	 * Runs the phone until a toast shown after the first since toasts is text: the action's own
	 * toast, though the one before had the same text or another (a repeated broadcast) came after.
	 */
	public void waitToast(String text, int since) {
		until(text, () -> {
			// Every toast from since on is checked, not just the latest, so its text is read from
			// the shadow's field by reflection.
			List<Toast> shown = shadowOf(app).getShownToasts();
			for (int i = since; i < shown.size(); i++)
				if (text.equals(ReflectionHelpers.getField(shadowOf(shown.get(i)), "text")))
					return true;
			return false;
		});
	}

	/** The showing screen: its class and visible texts, and a dialog over it. */
	public String describe() {
		Activity a = top();
		if (a == null)
			return "nothing";
		StringBuilder sb = new StringBuilder(a.getClass().getSimpleName()).append(' ').append(texts(a.getWindow().getDecorView()));
		Dialog d = dialog();
		if (d != null)
			sb.append(" with dialog ").append(texts(d.getWindow().getDecorView()));
		return sb.toString();
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible view hides its whole subtree, so the walk returns before reaching children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// An empty text falls back to the hint, so an empty field still shows by its hint.
			if (t == null || t.length() == 0)
				t = ((TextView) v).getHint();
			if (t != null && t.length() > 0)
				out.add(t.toString());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * The system's search dialog over the showing activity, run from its searchable
	 * (android.app.searchable): the suggestions (SUGGEST_COLUMN_TEXT_1) SearchManager gets from
	 * the searchable's provider for text.
	 */
	public List<String> suggestions(String text) {
		List<String> out = new ArrayList<String>();
		// A null cursor gives an empty list. try-with-resources closes the cursor in every case.
		try (Cursor c = suggest(searchable(), text)) {
			while (c != null && c.moveToNext())
				out.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		return out;
	}

	/**
	 * The user types text in the search dialog and submits it (row < 0) or taps suggestion row; the
	 * dialog sends the searchable activity the intent it makes for that (ACTION_SEARCH with the
	 * query, or the suggestion's action, data and query).
	 */
	public void search(String text, int row) {
		SearchableInfo si = searchable();
		String action = Intent.ACTION_SEARCH, data = null, query = text;
		if (row >= 0) {
			try (Cursor c = suggest(si, text)) {
				// row must be below the number of suggestions.
				c.moveToPosition(row);
				// Each value falls back as the dialog does. The action is the row's own, else the
				// searchable's, else ACTION_SEARCH. The data falls back to the searchable's. The
				// query is null when the row has none.
				action = column(c, SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
						si.getSuggestIntentAction() != null ? si.getSuggestIntentAction() : Intent.ACTION_SEARCH);
				data = column(c, SearchManager.SUGGEST_COLUMN_INTENT_DATA, si.getSuggestIntentData());
				query = column(c, SearchManager.SUGGEST_COLUMN_QUERY, null);
			}
		}
		Intent intent = new Intent(action).setComponent(si.getSearchActivity())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(SearchManager.USER_QUERY, text);
		if (data != null)
			intent.setData(Uri.parse(data));
		if (query != null)
			intent.putExtra(SearchManager.QUERY, query);
		// Started with no caller, as the system's search dialog would be.
		start(intent, null, -1);
		run(0);
	}

	private SearchableInfo searchable() {
		try {
			return SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(
					top().getComponentName(), PackageManager.GET_META_DATA), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Cursor suggest(SearchableInfo si, String text) {
		// At most 50 suggestions are asked for.
		return ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE)).getSuggestions(si, text, 50);
	}

	private static String column(Cursor c, String name, String absent) {
		int i = c.getColumnIndex(name);
		// A missing column (index -1) or a null cell gives the fallback.
		return i < 0 || c.isNull(i) ? absent : c.getString(i);
	}

	/** The user drags list to its last row and lets go there. */
	public static void scrollToEnd(ListView list) {
		// Selecting the last row first brings it into view, so the drag that follows happens at
		// the list's end.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] action = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at the middle, then two moves 50 px up at 100 and 1000 ms, and up at 1000 ms: the
		// finger rests before it lifts.
		int[] ms = { 0, 100, 1000, 1000 }, dy = { 0, 50, 50, 50 };
		for (int i = 0; i < 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + ms[i], action[i], list.getWidth() / 2f,
					list.getHeight() / 2f - dy[i], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

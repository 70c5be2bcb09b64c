/*
 * Drives AddresslistActivity under Robolectric against an in-memory contacts provider registered
 * under the com.android.contacts authority. Before each test four phone rows are inserted, then
 * the activity is built and loads them on its own. list() polls the ListView until its adapter
 * holds the expected count, and row() renders one row as its name and number. The tests check the
 * list order, the letter index overlay, filtering by digits, initials and characters, and the
 * result handed back when a row is tapped. They also check the empty tip, and that a filter
 * finishing late does not replace a newer one.
 */
package com.bridevex.dingweiqinren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevex.dingweiqinren.Phone;
import com.bridevex.dingweiqinren.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddresslistActivityTest {

	/** Stand-in for the phone's contacts provider: its phone rows (content://com.android.contacts/data/phones). */
	public static class Phones extends ContentProvider {
		/**
		 * Created in onCreate and shared by query and insert; each test registers a new provider,
		 * so each test gets its own empty table.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// Passing null opens a database held only in memory, so nothing is written to disk.
			db = SQLiteDatabase.create(null);
			// The activity's projection, selection and sort order run as SQL on this table, so any
			// column it names must be one of these four or SQLite rejects the query.
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, sort_key TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The uri is not looked at: every uri under the authority reads the same table.
			return db.query("data", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the insert uri with the new row id appended, for example .../data/phones/1
			// for the first row; a failed insert gives -1 as that id.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private AddresslistActivity screen;

	@Before
	public void contacts() {
		// Must run before the activity is built, so that its contacts query reaches this provider.
		Phones phones = Robolectric.setupContentProvider(Phones.class, "com.android.contacts");
		// Each row is display_name, data1 and sort_key. One number carries a +86 prefix, one row
		// has no number, and the sort keys mix Latin letters with the characters.
		String[][] rows = { { "张三", "+8613800000001", "ZHANG 张 SAN 三" }, { "李四", "13900000002", "LI 李 SI 四" },
				{ "王五", null, "WANG 王 WU 五" }, { "Alice", "13700000003", "Alice" } };
		for (String[] row : rows) {
			ContentValues v = new ContentValues();
			v.put("display_name", row[0]);
			v.put("data1", row[1]);
			v.put("sort_key", row[2]);
			phones.insert(Uri.parse("content://com.android.contacts/data/phones"), v);
		}
		// setup() takes the activity through create, start and resume, so it starts reading the
		// rows by itself.
		screen = Robolectric.buildActivity(AddresslistActivity.class).setup().get();
	}

	/**
	 * Polls, with a limit of 10, until the list has an adapter holding exactly the given count, so
	 * a test reads the list only after the load or filter it waits for has landed.
	 */
	private ListAdapter list(final int rows) throws Exception {
		final ListView view = (ListView) screen.findViewById(R.id.list_view);
		Phone.until(rows + " rows", 10, () -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
		return view.getAdapter();
	}

	private static String row(ListAdapter adapter, int position) {
		// A null convertView and parent make the adapter inflate a fresh row; a row whose number
		// is empty renders as the name and one trailing space.
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.number)).getText();
	}

	@Test
	public void listsFiltersAndReturnsTheTappedContact() throws Exception {
		// Rows come in sort_key order: Alice, LI, WANG, ZHANG.
		ListAdapter all = list(4);
		assertEquals("Alice 13700000003", row(all, 0));
		assertEquals("李四 13900000002", row(all, 1));
		assertEquals("王五 ", row(all, 2)); // a phone row without a number is listed, not a crash
		assertEquals("张三 13800000001", row(all, 3)); // shown and returned without +86
		View letters = screen.findViewById(R.id.LetterListView); // "#", A..Z: touching L jumps to 李四
		// The index has 27 entries, # and then A to Z; a touch at 12.5/27 of its height lands in
		// the middle of entry 12, which is L.
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, letters.getHeight() * 12.5f / 27, 0));
		assertEquals("L", Phone.text(screen.getWindow().getDecorView(), R.id.overLay));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.overLay).getVisibility());

		EditText filter = (EditText) screen.findViewById(R.id.phone_number);
		// Each filter narrows the four rows to one: 1380 matches the number digits, zs the
		// initials in the sort key, and the character matches the name.
		filter.setText("1380");
		assertEquals("张三 13800000001", row(list(1), 0));
		filter.setText("zs");
		assertEquals("张三 13800000001", row(list(1), 0));
		filter.setText("李");
		final ListView view = (ListView) screen.findViewById(R.id.list_view);
		// The previous filter also left one row, so the count alone would pass at once; the row's
		// name is checked too.
		Phone.until("李四 alone", 10, () -> view.getAdapter().getCount() == 1 && row(view.getAdapter(), 0).startsWith("李四"));
		ListAdapter found = view.getAdapter();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.edt_right).getVisibility());

		// A click on the row layout ends the activity with result code 1 and the number and name
		// as extras.
		found.getView(0, null, null).findViewById(R.id.contact_item_layout).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals("13900000002", shadowOf(screen).getResultIntent().getStringExtra("number"));
		assertEquals("李四", shadowOf(screen).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void noMatchShowsTheEmptyTip() throws Exception {
		list(4);
		((EditText) screen.findViewById(R.id.phone_number)).setText("555");
		// 555 matches no number, name or sort key, so the tip replaces the list.
		Phone.until("empty tip", 10, () -> screen.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.list_view).getVisibility());
	}

	/**
	 * Lets about 2000 ms of wall-clock time pass inside Phone.until, whose condition only compares
	 * the clock.
	 */
	private static void pause() throws Exception {
		final long end = System.currentTimeMillis() + 2000;
		Phone.until("", 5, () -> System.currentTimeMillis() > end);
	}

	@Test
	public void anOlderFilterFinishingLastKeepsTheNewerResult() throws Exception {
		list(4);
		EditText filter = (EditText) screen.findViewById(R.id.phone_number);
		synchronized (screen) { // deepFilte holds the screen: the "1380" filter ends after "555" is answered
			filter.setText("1380");
			pause(); // its query is answered, its filter thread waits
			filter.setText("555");
			// The newer filter must get its answer while the older one is still held.
			Phone.until("empty tip", 10, () -> screen.findViewById(R.id.empty_tip).getVisibility() == View.VISIBLE);
		}
		// Once the monitor is released the older filter thread can complete; this pause gives it
		// time, and the asserts below show its result did not replace the empty one.
		pause();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_tip).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list_view).getVisibility());
	}
}

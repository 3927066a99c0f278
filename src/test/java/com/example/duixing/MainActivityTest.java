/*
 * Drives MainActivity under Robolectric and checks what the user would see: toasts, text fields,
 * snackbars, dialogs, permission requests and the listeners held by the shadow LocationManager.
 * Each test builds the activity through start(), optionally granting fine location first, then
 * acts through views, menu items and key events. Fixes reach the screen through the LocationClient
 * stub, which listens on Android's LocationManager, so simulateLocation on the shadow manager
 * feeds the activity. After each click the helpers idle the main looper, so that posted work has
 * run before the asserts. The controller and activity fields hold the latest start() and are
 * replaced on each call.
 */
package com.example.duixing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * The grant has to come before setup(), because the activity decides during setup whether to
     * ask. Granted starts make no request; ungranted starts request fine location with code 1.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        }
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the start-up toast has already been shown on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private void click(int id) {
        // performClick runs the listener at once, and the idle that follows runs whatever it
        // posted, such as snackbars and toasts.
        activity.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        // Advances the looper clock by one second and runs every message due by then, delayed ones
        // included.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the drawer's slide to its end, which no frame drives here. */
    private boolean drawerOpenAfterSlide(DrawerLayout drawer) {
        idle();
        // The idle before computeScroll lets the close that a click or back key posted begin, and
        // the idle after lets the drawer settle into its final state.
        drawer.computeScroll();
        idle();
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) activity.getSystemService(LocationManager.class));
    }

    @Test
    public void startShowsScreenAndAsksForLocation() {
        start(false);
        // The ids cover the toolbar, the drawer menu, the three input fields, both buttons, the
        // three result fields and the fix text.
        for (int id : new int[]{R.id.toolbar, R.id.nav_view, R.id.jingdu, R.id.weidu, R.id.wxjingdu, R.id.button,
                R.id.button1, R.id.fangwei, R.id.jihua, R.id.yangjiao, R.id.dingwei}) {
            assertNotNull(activity.findViewById(id));
        }
        assertNotNull(activity.getSupportActionBar());
        assertEquals("请点击按钮开启定位\nPress Button To Start Locating", ShadowToast.getTextOfLatestToast());
        // Code 1 is the code that permissionAnswer later passes back into
        // onRequestPermissionsResult.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void grantedStartSetsOptionsWithoutAsking() {
        start(true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // With the permission granted at start, locating stays off until button1 is pressed.
        assertTrue(locationManager().getRequestLocationUpdateListeners().isEmpty());
        click(R.id.button1);
        // 3000 ms is the scan span the activity sets on its option, which the stub passes to
        // requestLocationUpdates for GPS.
        assertEquals(3000, locationManager().getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void permissionAnswer() {
        start(false);
        // A grant keeps the activity open but does not start locating by itself.
        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        assertTrue(locationManager().getRequestLocationUpdateListeners().isEmpty());

        activity.onRequestPermissionsResult(1, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("必须同意此权限才能使用本程序\nYou must agree to this permission to use this program",
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Empty result arrays count as neither a grant nor a denial, and the activity finishes
        // with the error toast.
        start(false).onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("发生未知错误\nAn unknown error has occurred", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locateFillsAndClearsPosition() {
        start(true);
        click(R.id.button1);
        assertEquals("定位已开启\nLocating Started", ShadowToast.getTextOfLatestToast());
        // Starting to locate also vibrates for 50 ms.
        assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        // Speed 10 m/s goes through the stub's factor 3.6 and is shown as 36.0 km/h. Entries 5 to
        // 9 and 11 of the split text are left unchecked.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        fix.setAltitude(50);
        fix.setSpeed(10);
        fix.setAccuracy(5);
        locationManager().simulateLocation(fix);
        idle();
        String[] lines = text(R.id.dingwei).split("\n");
        // Twelve lines appear even when no address was found, so every label is always written.
        assertEquals(12, lines.length);
        assertEquals("经度(Longitude)：116.4", lines[0]);
        assertEquals("纬度(Latitude)：39.9", lines[1]);
        assertEquals("海拔(Altitude)：50.0m", lines[2]);
        assertEquals("速度(Speed)：36.0km/h", lines[3]);
        assertEquals("定位精度(Locating Radius)：5.0m", lines[4]);
        assertEquals("定位方式(Locating Type)：GPS", lines[10]);
        assertEquals("116.4", text(R.id.jingdu));
        assertEquals("39.9", text(R.id.weidu));

        // The stub maps any provider other than GPS to the network type, which is shown as
        // 网络(NETWORK).
        fix.setProvider(LocationManager.NETWORK_PROVIDER);
        locationManager().simulateLocation(fix);
        idle();
        assertTrue(text(R.id.dingwei).contains("定位方式(Locating Type)：网络(NETWORK)\n"));

        // A second press toggles locating off. It empties both position fields and the fix text
        // and removes the listener.
        click(R.id.button1);
        assertEquals("定位已关闭\nLocating Stopped", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.jingdu) + text(R.id.weidu) + text(R.id.dingwei));
        assertTrue(locationManager().getRequestLocationUpdateListeners().isEmpty());
    }

    /**
     * Fills the longitude, latitude and satellite longitude fields, then presses the calculate
     * button.
     */
    private void calculate(String longitude, String latitude, String satellite) {
        type(R.id.jingdu, longitude);
        type(R.id.weidu, latitude);
        type(R.id.wxjingdu, satellite);
        click(R.id.button);
    }

    private String results() {
        // The three result fields are joined by single spaces, so when all are empty the result
        // reads as two spaces.
        return text(R.id.fangwei) + " " + text(R.id.jihua) + " " + text(R.id.yangjiao);
    }

    @Test
    public void calculateNorthernAndSouthernSites() {
        start(true);
        calculate("116.4", "39.9", "110.5");
        assertEquals("189.15 -7.01 43.43", results());
        // The next two cases put the satellite east (156) and then west (140) of a southern site
        // at 151.2. This moves the first result from 8.56 to 340.45 and flips the sign of the
        // second.
        calculate("151.2", "-33.9", "156");
        assertEquals("8.56 -7.1 50.25", results());
        calculate("151.2", "-33.9", "140");
        assertEquals("340.45 16.12 48.79", results());
        // Under a German default locale the results still use a dot, so their formatting must not
        // follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        calculate("116.4", "39.9", "110.5");
        assertEquals("189.15 -7.01 43.43", results());
    }

    @Test
    public void calculateEmptyFieldClearsResults() {
        start(true);
        // A valid run comes first, so the blank results show that bad input clears earlier results
        // instead of merely finding them empty.
        calculate("116.4", "39.9", "110.5");
        calculate("116.4", "", "110.5");
        assertEquals("请输入经纬度\nInput Longitude or Latitude", ShadowToast.getTextOfLatestToast());
        assertEquals("  ", results());
        calculate("116.4", "39.9", "110.5");
        // Text that does not parse as a number, such as "-" or ".", gets the same prompt as an
        // empty field.
        calculate("-", "39.9", ".");
        assertEquals("请输入经纬度\nInput Longitude or Latitude", ShadowToast.getTextOfLatestToast());
        assertEquals("  ", results());
    }

    @Test
    public void calculateOutOfRangeOffersChange() {
        start(true);
        // Each row holds three inputs, the snackbar message for the value out of range, and the
        // toast shown after the snackbar action deletes that value.
        String[][] cases = {
                {"200", "39.9", "110.5", "经度错误\nIncorrect Longitude", "已删除错误经度\nIncorrect Value Deleted"},
                {"116.4", "-91", "110.5", "纬度错误\nIncorrect Latitude", "已删除错误纬度\nIncorrect Value Deleted"},
                {"116.4", "39.9", "-181", "卫星经度错误\nIncorrect Longitude of Satellite", "已删除错误卫星经度\nIncorrect Value Deleted"}};
        int[] fields = {R.id.jingdu, R.id.weidu, R.id.wxjingdu};
        for (int i = 0; i < 3; i++) {
            // A valid run first, so that the blank results prove the failed run cleared them.
            calculate("116.4", "39.9", "110.5");
            calculate(cases[i][0], cases[i][1], cases[i][2]);
            assertEquals("  ", results());
            assertEquals(cases[i][3], text(android.support.design.R.id.snackbar_text));
            // The snackbar action empties the offending field, which is matched to its case by
            // index in fields.
            click(android.support.design.R.id.snackbar_action);
            assertEquals(cases[i][4], ShadowToast.getTextOfLatestToast());
            assertEquals("", text(fields[i]));
        }
    }

    @Test
    public void languageItemsRelaunchInThatLanguage() {
        String[] calculate = {"计算", "Calculate"};
        // action_language2 must relaunch in Chinese and action_language1 in English, as the
        // calculate button's label shows.
        int[] items = {R.id.action_language2, R.id.action_language1};
        for (int i = 0; i < 2; i++) {
            start(true);
            shadowOf(activity).clickMenuItem(items[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // NEW_TASK with CLEAR_TASK restarts the task, so the test builds a fresh activity from
            // that same intent to see the new language.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
            activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            assertEquals(calculate[i], text(R.id.button));
        }
    }

    @Test
    public void drawerItemsOpenHelpDialogs() {
        start(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each row holds the menu item, the dialog title, the icon, a text view inside the
        // dialog's layout, and the string resource that view must show.
        Object[][] items = {
                {R.id.nav_guanyu, "关于（About）", R.drawable.about, R.id.textView7, R.string.about_text},
                {R.id.nav_canshu, "参数详解（Parameter Details）", R.drawable.canshu, R.id.textView11, R.string.parameter_details_text},
                {R.id.nav_shiyong, "使用说明（Instructions For Use）", R.drawable.shuoming, R.id.textView10, R.string.instructions_text},
                {R.id.nav_gongshi, "计算公式（Calculation Formulas）", R.drawable.gongshi, R.id.textView5, R.string.formulas_text}};
        for (Object[] item : items) {
            // Opened without animation, so each item starts from an open drawer; choosing the item
            // must then close it.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            assertFalse(drawerOpenAfterSlide(drawer));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(item[1], shadowOf(dialog).getTitle());
            assertEquals(item[2], shadowOf(dialog).getIconId());
            assertEquals(activity.getString((Integer) item[4]), ((TextView) dialog.findViewById((Integer) item[3])).getText().toString());
            assertEquals("确定(YES)", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            dialog.dismiss();
        }
        // The last dialog, for the formulas item, also carries an image view.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageView));
    }

    @Test
    public void backClosesDrawerThenAsksForSecondPress() {
        start(true);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // A full back press, down then up, only closes the open drawer. No exit prompt appears,
        // and the latest toast is still the one from start-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(drawerOpenAfterSlide(drawer));
        assertEquals("请点击按钮开启定位\nPress Button To Start Locating", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With the drawer closed, the first back press returns false from onKeyDown, only shows
        // the exit prompt and leaves the activity running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序\nPress again to exit the program", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void destroyStopsLocating() {
        start(true);
        click(R.id.button1);
        assertFalse(locationManager().getRequestLocationUpdateListeners().isEmpty());
        // Going through pause, stop and destroy must remove the location listener; the test does
        // not pin which step removes it.
        controller.pause().stop().destroy();
        assertTrue(locationManager().getRequestLocationUpdateListeners().isEmpty());
    }
}

/*
 * Robolectric tests drive screens that are each built straight from an explicit intent: the lite
 * tab host and its menu, the tutorial and guidance image pagers, and the country and area code
 * pickers. Each test builds its activity with setup(), taps views, and then checks one of three
 * things: the intent started through the activity's shadow, the drawable resource an ImageView
 * shows, or the result intent a picker returns. The tab test relies on SignIn.TabContent recording
 * each shown tab's intent in its static map instead of starting the tab's activity. Both picker
 * tests use clickOnlyRowAfterSearch, which waits for the list's filter before tapping.
 */
package com.obmemex.mobile.hktsmartline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obmemex.mobile.hktsmartline.activity.GuidancePage;
import com.obmemex.mobile.hktsmartline.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens from other versions, each started by its intent as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    /**
     * Robolectric's application for the current test; its preferences and receivers are what the
     * screens use.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void liteTabsOpenOnTheMenuWhoseInternetCallRowOpensTheMainTabs() {
        // The softphone flag is committed before the tab host is built, so its setup reads it.
        app.getSharedPreferences("com.obmemex.mobile.hktsmartline", Context.MODE_PRIVATE).edit()
                .putString("softphone", "TRUE").commit();
        // The shown map is static and outlives a test, so it is emptied before any tab is shown.
        SignIn.TabContent.shown.clear();
        IFMCMainTabActivity tabs = Robolectric.buildActivity(IFMCMainTabActivity.class,
                new Intent(app, IFMCMainTabActivity.class)).setup().get();
        // The keypad tab is the one current after setup, so its recorded intent is the one the
        // menu below is built from.
        assertEquals("keypad", tabs.getTabHost().getCurrentTabTag());
        Intent keypadTab = SignIn.TabContent.shown.get("keypad");

        // the tabs' activities are not started (SignIn.TabContent): each tab shown records its intent
        List<String> contents = new ArrayList<>();
        // Exactly five tabs are visited by index. Each setCurrentTab records the tab's intent
        // under its tag, and the short class names are relative to the app's package.
        for (int i = 0; i < 5; i++) {
            tabs.getTabHost().setCurrentTab(i);
            contents.add(SignIn.TabContent.shown.get(tabs.getTabHost().getCurrentTabTag()).getComponent().getShortClassName());
        }
        // Index 2 is the keypad tab, which holds the lite menu rather than a keypad activity.
        assertEquals(Arrays.asList(".activity.FavoritesActivity", ".RecentsActivity", ".LiteVersionMenu",
                ".activity.MessagingOptionActivity", ".activity.MoreActivity"), contents);

        // The static flag is set before the menu is built, because it is shared by every
        // LiteVersionMenu instance.
        LiteVersionMenu.firstTimeStartLiteMenu = true;
        ActivityController<LiteVersionMenu> first = Robolectric.buildActivity(LiteVersionMenu.class, keypadTab).setup();
        LiteVersionMenu menu = first.get();
        menu.findViewById(R.id.list_internet_call).performClick();
        assertEquals(IFMCInternetCallTabActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Tapping the internet call row both starts the internet call tabs and finishes the menu.
        assertTrue(menu.isFinishing());

        // the finished menu lets its receiver go, and the next one listens for the in-call alert
        Intent inCall = new Intent("com.obmemex.mobile.hktsmartline.intent.nativeincall");
        // Driving the first menu through pause, stop and destroy must unregister its in-call
        // receiver; a new menu's setup registers one again.
        first.pause().stop().destroy();
        assertFalse(shadowOf((Application) app).hasReceiverForIntent(inCall));
        Robolectric.buildActivity(LiteVersionMenu.class, keypadTab).setup();
        assertTrue(shadowOf((Application) app).hasReceiverForIntent(inCall));
    }

    @Test
    public void tutorialNextShowsThePageAfterAndSkipOpensTheLiteTabs() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(app, TutorialActivity.class)).setup().get();
        ImageView image = tutorial.findViewById(R.id.tutorial_imgs);
        // The tutorial starts on its first image, and one tap on next moves it to the second.
        assertEquals(R.drawable.tutorial_1, shownImage(image));

        tutorial.findViewById(R.id.tutorial_next).performClick();
        assertEquals(R.drawable.tutorial_2, shownImage(image));

        tutorial.findViewById(R.id.tutorial_skip).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In the skip confirmation, the negative button is the one that leads on to the main tabs.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The main looper is run so work posted by the dialog's click executes before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IFMCMainTabActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void guidanceArrowsStepThroughAllFourPages() {
        GuidancePage guidance = Robolectric.buildActivity(GuidancePage.class,
                new Intent(app, GuidancePage.class)).setup().get();
        ImageView image = guidance.findViewById(R.id.imageView1);
        View next = guidance.findViewById(R.id.guidance_arrow_right);

        List<Integer> shown = new ArrayList<>();
        shown.add(shownImage(image));
        // Clicks stop once the right arrow hides. The cap of 10 ends the loop if the arrow never
        // hides, and the list assertion then fails.
        while (next.getVisibility() == View.VISIBLE && shown.size() < 10) {
            next.performClick();
            shown.add(shownImage(image));
        }
        // the default Robolectric screen (320x470) is in the middle ratio range: the 720 set
        assertEquals(Arrays.asList(R.drawable.guidance_internet_call_720_1, R.drawable.guidance_call_back_720_1,
                R.drawable.guidance_internet_call_720_2, R.drawable.guidance_call_back_720_2), shown);

        // Left from the last page steps back exactly one page.
        guidance.findViewById(R.id.guidance_arrow_left).performClick();
        assertEquals(R.drawable.guidance_internet_call_720_2, shownImage(image));
    }

    @Test
    public void countrySearchReturnsItsPrefix() {
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class,
                new Intent(app, CountryCodeActivity.class)).setup().get();

        // Searching hong leaves one row, and tapping it returns that country's prefix and finishes
        // the picker.
        clickOnlyRowAfterSearch(countries, R.id.country_code_search_box, "hong");

        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());
        assertEquals("+852", shadowOf(countries).getResultIntent().getStringExtra("prefix"));
        assertTrue(countries.isFinishing());
    }

    @Test
    public void countryWithAreasReturnsCountryAndAreaPrefix() {
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class,
                new Intent(app, CountryCodeActivity.class)).setup().get();

        clickOnlyRowAfterSearch(countries, R.id.country_code_search_box, "kingdom");
        // A country with areas starts the area picker for a result instead of returning straight
        // away.
        Intent areaIntent = shadowOf(countries).getNextStartedActivityForResult().intent;
        assertEquals(AreaCodeActivity.class.getName(), areaIntent.getComponent().getClassName());

        AreaCodeActivity areas = Robolectric.buildActivity(AreaCodeActivity.class, areaIntent).setup().get();
        clickOnlyRowAfterSearch(areas, R.id.area_code_search_box, "london");
        assertEquals(Activity.RESULT_OK, shadowOf(areas).getResultCode());

        // The area picker's result is handed back to the country picker, which joins the country
        // and area prefixes, as +44 with 20 giving +4420.
        shadowOf(countries).receiveResult(areaIntent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("+4420", shadowOf(countries).getResultIntent().getStringExtra("prefix"));
        assertTrue(countries.isFinishing());
    }

    /** Types the search text, waits for the list filter, then taps the one row that is left. */
    private static void clickOnlyRowAfterSearch(ListActivity screen, int searchBox, String text) {
        ((EditText) screen.findViewById(searchBox)).setText(text);
        // The adapter is taken once; filtering changes its count in place, so the loop re-reads
        // getCount.
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // The filter runs asynchronously, so the main looper is idled for up to 5 seconds until
        // one row is left; the assertion then fails if it never gets there.
        long end = System.currentTimeMillis() + 5000;
        while (adapter.getCount() != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(1, adapter.getCount());
        // A row view is built from the adapter so performItemClick reaches the list's item
        // listener as a tap would.
        View row = adapter.getView(0, null, list);
        list.performItemClick(row, 0, adapter.getItemId(0));
    }

    /**
     * Robolectric's drawable shadow reports the resource id the drawable was created from, which
     * identifies the page shown.
     */
    private static int shownImage(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}

/*
 * Robolectric tests that start four screens of the app and check what each one shows or opens.
 * They cover the page that MoreInformation's WebView loads for each "Activity" extra, the screen
 * opened by accepting the terms or tapping a suburb, the toast shown for a suburb, and the call
 * intent sent from a support member's row. Starting a screen and checking which activity it opened
 * go through start and assertOpened, inherited from AppTestBase.
 */
package com.evrelix.eblockwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

    @Test
    public void moreInformationLoadsThePageForEachScreen() {
        String[] screens = {"info", "communities", "subscribe", "guardians"};
        for (String screen : screens) {
            MoreInformation information = start(MoreInformation.class, new Intent().putExtra("Activity", screen));
            WebView page = (WebView) information.findViewById(R.id.myWebView);
            assertEquals("file:///android_asset/" + screen + ".htm", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void acceptingTermsOpensHome() {
        TermsAndConditions terms = start(TermsAndConditions.class, null);
        terms.findViewById(R.id.btn_accept).performClick();
        assertOpened(Home.class, shadowOf(terms).getNextStartedActivity());
    }

    @Test
    public void suburbTapShowsItAndOpensTerms() {
        Suburbs suburbs = start(Suburbs.class, null);
        ListView list = (ListView) suburbs.findViewById(R.id.suburbs);
        assertEquals(5, list.getAdapter().getCount());
        // Clicks position 3, the fourth of the five rows, using a freshly built row view; that row
        // must be Dawn Park, shown in the toast.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        assertEquals("Dawn Park", ShadowToast.getTextOfLatestToast());
        assertOpened(TermsAndConditions.class, shadowOf(suburbs).getNextStartedActivity());
    }

    @Test
    public void supportMemberTapCallsThem() {
        SupportMembers members = start(SupportMembers.class, null);
        ListView list = (ListView) members.findViewById(R.id.support_members_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sample Member", ((TextView) row.findViewById(R.id.support_mamber_name)).getText().toString());
        row.findViewById(R.id.member_row).performClick();
        // Clicking the row must start ACTION_CALL, which places the call at once, with the
        // member's tel: number as the data.
        Intent call = shadowOf(members).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0100000000", call.getDataString());
    }
}

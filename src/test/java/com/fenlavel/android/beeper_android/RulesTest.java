/*
 * Unit checks, run under Robolectric, for three pieces of app logic: parsing ISO 8601 times with
 * ISO8601, building the authorization string through HelperUtility and Authorization, and how
 * BeepCollection orders, filters and marks the beeps it holds. The beep test builds its entries
 * with the beep helper, compares lists by id through ids, and records every addition through a
 * change listener, which it clears at the end.
 */
package com.fenlavel.android.beeper_android;

import com.fenlavel.android.backend.Authorization;
import com.fenlavel.android.backend.ISO8601;
import com.fenlavel.android.backend.models.BeepCollection;
import com.fenlavel.android.beeperclient.HelperUtility;
import com.fenlavel.android.beeperclient.models.Beep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void iso8601TakesZuluAndOffsetsWithOrWithoutMillis() throws Exception {
        // One instant; each parse below must land on it, or on it less its milliseconds when the
        // text carries none.
        long utc = 1797500292345L; // 2026-12-17T09:38:12.345Z
        assertEquals(utc, ISO8601.parse("2026-12-17T09:38:12.345Z").getTime());
        // +02:00 puts 11:38 local at 09:38 UTC, so the offset form must give the same milliseconds
        // as the Z form.
        assertEquals(utc, ISO8601.parse("2026-12-17T11:38:12.345+02:00").getTime());
        // 04:38:12 at -05:00 is 09:38:12 UTC; with no fraction the result is 345 ms before utc,
        // and the offset is also accepted without a colon.
        assertEquals(utc - 345, ISO8601.parse("2026-12-17T04:38:12-0500").getTime());
        // A day/month/year text must throw ParseException; if parse returns instead, fail() ends
        // the test.
        try {
            ISO8601.parse("17/12/2026");
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void authorizationIsBasicOrStoredBearer() {
        String basic = HelperUtility.getAuthorizationString(false, "ann", ">>>?");
        // The expected value is built with java.util.Base64's standard encoder over
        // "login:password", so the helper must give the same characters and padding.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("ann:>>>?".getBytes()), basic);
        // The Bearer branch takes its token from shared preferences under access_token, so the
        // token is stored first; the null login and password show that this branch does not read
        // them.
        HelperUtility.setSharedPreferencesString("access_token", "t0k");
        assertEquals("Bearer t0k", HelperUtility.getAuthorizationString(true, null, null));
        // An Authorization made with a scheme other than Basic or Bearer gives null.
        assertNull(new Authorization("Digest").getAuthorizationString());
    }

    /**
     * Type is fixed at 1 and the content copies the id, so only id, sender, date and seen flag
     * differ between entries; seen goes to setIsSean unchanged, so a test can pass null as well as
     * false.
     */
    private static Beep beep(String id, String by, String created, Boolean seen) {
        Beep b = new Beep();
        b.setId(id);
        b.setById(by);
        b.setType(1);
        b.setContent(id);
        b.setCreatedDate(created);
        b.setIsSean(seen);
        return b;
    }

    private static List<String> ids(List<Beep> beeps) {
        List<String> ids = new ArrayList<>();
        for (Beep b : beeps) ids.add(b.getId());
        return ids;
    }

    @Test
    public void storedBeepsKeepUnseenNewestFirstAndPurgeMarksThemSeen() {
        BeepCollection beeps = new BeepCollection();
        final List<String> added = new ArrayList<>();
        beeps.setOnChangeListener(b -> added.add(b.getId()));
        beeps.addBeep(beep("old", "1", "2026-12-16T09:00:00Z", null));
        beeps.addBeep(beep("new", "2", "2026-12-17T09:00:00Z", null));
        beeps.addBeep(beep("read", "1", "2026-12-17T10:00:00Z", false));
        // new comes before old because its CreatedDate is a day later; read is left out, the entry
        // whose flag was set to false rather than left null.
        assertEquals(Arrays.asList("new", "old"), ids(beeps.getunSean()));
        // Only sender 1's beeps, again newest first: read at 10:00 on the 17th before old on the
        // 16th.
        assertEquals(Arrays.asList("read", "old"), ids(beeps.get("1")));
        assertEquals(3, beeps.get(null).size());
        // The listener received each addition once, in the order addBeep was called.
        assertEquals(Arrays.asList("old", "new", "read"), added);
        beeps.purge();
        // After purge nothing is unseen, yet all three beeps are still stored, so purge marks the
        // beeps instead of removing them.
        assertEquals(0, beeps.getunSean().size());
        assertEquals(3, beeps.get(null).size());
        beeps.setOnChangeListener(null);
    }
}

/*
 * Checks that PackageUsageSorter.sortByUsage scores each app from the usage entries and sorts the
 * list highest score first. Each weight is decayed by the later entries of listed apps.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageUsageSorterTest {
    @Test
    public void ranksByDecayedUsageWeights() {
        final RankedApp mail = app("com.mail");
        final RankedApp chat = app("com.chat");
        final RankedApp notes = app("com.notes");
        // A score set beforehand does not carry over: notes has no usage and ends at 0.
        notes.score = 7f;
        final List<RankedApp> apps = new ArrayList<>(Arrays.asList(mail, chat, notes));
        // Oldest first. An app that is not in the list decays nothing.
        final List<UsageEntry> usages = Arrays.asList(use("com.chat", 2.2f), use("com.gone", 9f),
                use("com.mail", 1f), use("com.mail", 1f));

        // Each later use of a listed app multiplies earlier weights by 0.95. Chat's 2.2 is
        // followed by two mail uses, giving 2.2 × 0.9025 ≈ 1.9855. Mail's first 1 decays once to
        // 0.95, then the last 1 is added, giving 1.95. So the order is chat, mail, notes.
        new PackageUsageSorter(null, (byte) 0).sortByUsage(apps, usages);

        assertEquals(Arrays.asList(chat, mail, notes), apps);
        assertEquals(1.95f, mail.score, 1e-5f);
        assertEquals(2.2f * 0.9025f, chat.score, 1e-5f);
        assertEquals(0f, notes.score, 0f);
    }

    private static RankedApp app(final String packageName) {
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new RankedApp(info);
    }

    private static UsageEntry use(final String packageName, final float weight) {
        return new UsageEntry(new ComponentName(packageName, packageName + ".Main"), weight);
    }
}

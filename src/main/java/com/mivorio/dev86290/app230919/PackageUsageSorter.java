/*
 * Scores each package in a list from a usage history and then sorts the list in place with
 * Collections.sort. On every call, scores are reset to zero and the package-name lookup map is
 * rebuilt.
 */
package com.mivorio.dev86290.app230919;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageUsageSorter implements PackageScoreCalculator
{
	final PackageUsageHost owner;
	private final Map appsByPackage;

	private PackageUsageSorter(PackageUsageHost owner)
	{
		this.owner = owner;
		this.appsByPackage = new HashMap();
	}

	@Override
	public final void sortByUsage(List packages, List usages)
	{
		RankedApp app;

		float weight;

		appsByPackage.clear();
		int nItems = packages.size();
		for (int i = 0; i < nItems; i++)
		{
			app = (RankedApp) packages.get(i);
			app.score = 0.0F;
			appsByPackage.put(app.resolveInfo.activityInfo.packageName, app);
		}

		// newest usages count fully, each older one decays by 5%
		weight = 1.0F;
		for (int j = usages.size() - 1; j >= 0; j--)
		{
			UsageEntry entry = (UsageEntry) usages.get(j);
			app = (RankedApp) appsByPackage.get(entry.activity.getPackageName());
			if (app != null)
			{
				app.score += weight * entry.weight;
				// The decay advances only for usages whose package is in the list, so three
				// matched usages of weight 1 add 1, 0.95 and 0.9025.
				weight *= 0.95F;
			}
		}

		Collections.sort(packages);
	}

	PackageUsageSorter(PackageUsageHost owner, byte b)
	{
		this(owner);
	}
}

package privovo.battery.com;

import java.util.Comparator;

class BatteryUsageOrder implements Comparator<BatteryUsage> {
	@Override
	public int compare(BatteryUsage item1, BatteryUsage item2) {
		// Sorts in descending order of average usage. The scaled difference is truncated, so
		// averages less than 0.01 apart compare as equal: 0.505 against 0.5 gives (int)0.5, which
		// is 0.
		return (int) (item2.getAvgUsage()*100 - item1.getAvgUsage()*100);
	}
}

package privovo.battery.com;

import java.util.Comparator;

class BatteryUsageOrder implements Comparator<BatteryUsage> {
	@Override
	public int compare(BatteryUsage item1, BatteryUsage item2) {
		// Sorts in descending order of average usage.
		return Float.compare(item2.getAvgUsage(), item1.getAvgUsage());
	}
}

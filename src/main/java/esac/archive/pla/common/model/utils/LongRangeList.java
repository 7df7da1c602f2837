package esac.archive.pla.common.model.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A set of whole numbers (ODs) kept as sorted, merged ranges.
 */
public class LongRangeList implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Range start -> range end (both included); ranges neither overlap nor touch. */
	private final TreeMap<Long, Long> ranges = new TreeMap<Long, Long>();

	/** Adds one value. */
	public void add(final long value) {
		addRange(value, value);
	}

	/** Adds the values from..to, both included. */
	public void addRange(final long from, final long to) {
		long low = from;
		long high = to;
		Map.Entry<Long, Long> entry = ranges.floorEntry(low);
		if (entry != null && entry.getValue() >= low - 1) {
			low = entry.getKey();
			high = Math.max(high, entry.getValue());
		}
		for (entry = ranges.ceilingEntry(low); entry != null && entry.getKey() <= high + 1; entry = ranges.higherEntry(entry.getKey())) {
			high = Math.max(high, entry.getValue());
		}
		ranges.subMap(low, true, high, true).clear();
		ranges.put(low, high);
	}

	/** @return the ranges in order, each {from, to} */
	public List<long[]> getRanges() {
		List<long[]> result = new ArrayList<long[]>();
		for (Map.Entry<Long, Long> entry : ranges.entrySet()) {
			result.add(new long[] {entry.getKey(), entry.getValue()});
		}
		return result;
	}

	/** @return true when it holds no value */
	public boolean isEmpty() {
		return ranges.isEmpty();
	}

	/** @return the ranges as "[1-5, 9, 12-14]" */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("[");
		for (Map.Entry<Long, Long> entry : ranges.entrySet()) {
			text.append(text.length() > 1 ? ", " : "").append(entry.getKey());
			if (!entry.getKey().equals(entry.getValue())) {
				text.append('-').append(entry.getValue());
			}
		}
		return text.append(']').toString();
	}
}

/*
 * Transfer priorities; getValue gives the number, 2 for the higher one.
 */
package cn.evledex.common.http.values;

/**
 * 传输优先级
 */
public enum Priority {
	normalPriority(1),
	maxPriority(2);

	private final int value;

	private Priority(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

/*
 * Direction of a transfer, stored as its number in the record's transferType column.
 */
package cn.evledex.common.http.values;

/**
 * 传输类型
 */
public enum TransferType {
	download(1),
	upload(2);

	private final int value;

	private TransferType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

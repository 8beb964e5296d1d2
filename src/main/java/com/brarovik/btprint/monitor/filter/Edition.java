/*
 * Describes one byte-pattern edit: the bytes to find in a line, the bytes to put in, and a
 * bit-flag Operation saying how to combine them. The constructor copies the given Operation's
 * flags into a new object, so turning Ignored on for one Edition leaves the shared constants and
 * other Editions unchanged; a null operation stays null.
 */
package com.brarovik.btprint.monitor.filter;

/**
 * 编辑代码：在一行数据中查找mOldData，按mOperation编辑
 */
public class Edition {
	private String mName;
	/**
	 * 每个Edition有自己的Operation，控制代码设置的Ignored只作用于本Edition
	 */
	private Operation mOperation;
	private byte[] mOldData;
	private byte[] mNewData;

	public Edition(String name, Operation operation, byte[] oldData, byte... newData) {
		mName = name;
		mOperation = (operation == null ? null : new Operation(operation.mFlags));
		mOldData = oldData;
		mNewData = newData;
	}

	public Operation getmOperation() {
		return mOperation;
	}

	public byte[] getmOldData() {
		return mOldData;
	}

	public byte[] getmNewData() {
		return mNewData;
	}

	/**
	 * 编辑操作，可以组合
	 */
	public static class Operation {
		public static final Operation Ignored		= new Operation(0x01);	//忽略本编辑
		public static final Operation UsingOldValue	= new Operation(0x02);	//插入的是原数据
		public static final Operation InsertAtBOL	= new Operation(0x04);	//插入到行首
		public static final Operation InsertAtLeft	= new Operation(0x08);	//插入到原数据左边
		public static final Operation Remove		= new Operation(0x10);	//删除原数据
		public static final Operation InsertAtRight	= new Operation(0x20);	//插入到原数据右边
		public static final Operation InsertAtEOL	= new Operation(0x40);	//插入到行尾
		public static final Operation Replace		= new Operation(0x10 | 0x20);	//替换
		public static final Operation MoveToBOL		= new Operation(0x10 | 0x04 | 0x02);	//移到行首

		private int mFlags;

		private Operation(int flags) {
			mFlags = flags;
		}

		public boolean contains(Operation op) {
			// True only when every bit of op is set here, so Replace (0x30) contains Remove
			// (0x10), but Remove does not contain Replace.
			return (mFlags & op.mFlags) == op.mFlags;
		}

		/**
		 * @param on - true设置op，false清除op
		 */
		public void edit(Operation op, boolean on) {
			mFlags = (on ? mFlags | op.mFlags : mFlags & ~op.mFlags);
		}
	}
}

/*
 * Turns raw chunks from client connections into print lines on a blocking queue that the print
 * thread drains. Each chunk first completes any bitmap command the same process left unfinished,
 * and the rest is split into LF-terminated text lines and whole bitmap commands. A text line may
 * open with a control header, which sets editions' Ignored flags and is then stripped. The line is
 * then edited by the editions the filter returns for that pid. A bitmap cut off at a chunk's end
 * waits in incompleteLine for that pid's next chunk.
 */
package com.brarovik.btprint.monitor;

import android.content.Context;

import com.brarovik.btprint.monitor.filter.Edition;
import com.brarovik.btprint.monitor.filter.IPrinterFilter;
import com.brarovik.btprint.monitor.filter.PrintFilterImpl;
import com.brarovik.util.ByteConvert;
import com.brarovik.util.Logger;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class CollectorImpl implements ICollector, ITargetListener {
	private final LinkedBlockingQueue<byte[]> lineQuene = new LinkedBlockingQueue<byte[]>();
	/**
	 * Holds at most one pending bitmap, whose data grows across calls until totalSize bytes are
	 * present.
	 */
	private PrintTarget incompleteLine = null;
	private IPrinterFilter mPrinterFilter = PrintFilterImpl.getInstance();
	private Context mContext;

	public CollectorImpl(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 处理应用下发的数据
	 *
	 * @param pid        - 下载数据应用程序的进程号
	 * @param id         - 下载ID
	 * @param dataBuffer - 下载的数据
	 */
	@Override
	public synchronized void onCallback(int pid, int id, byte[] dataBuffer) {
		// 合并同一进程上一次未完成的行数据
		if (incompleteLine != null && incompleteLine.getPid() == pid) {
			// Returns only the bytes left after the pending bitmap is completed, or null when the
			// chunk was absorbed entirely.
			dataBuffer = mergeIncompleteLine(incompleteLine, dataBuffer);
		}

		if (dataBuffer != null) {
			parseData(pid, id, dataBuffer, mPrinterFilter.getFilter(pid, mContext));
		}
	}

	/**
	 * 取出待打印的一行数据
	 *
	 * @return - 打印行数据
	 */
	@Override
	public byte[] takeDataInLine() {
		byte[] line = null;
		try {
			// Blocks until a line is queued; if the thread is interrupted, the method returns
			// null.
			line = lineQuene.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Logger.error("获取数据发生错误!");
		}
		return line;
	}

	/**
	 * 本类是PrinterTh和AccepterTh之间的桥梁，AccepterTh接收到应用程序的下载数据后通过onCallback()交给本类。
	 * PrinterTh直接调用takeDataInLine()取出需要打印的数据
	 *
	 * @return - 数据接收侦听
	 */
	@Override
	public ITargetListener getListener() {
		return this;
	}

	/**
	 * 从byte数组中复制前lineLen个字节，生成新的一行数据
	 *
	 * @return - 新的一行数据
	 */
	private byte[] copyToLine(byte[] bytes, int lineLen) {
		byte[] newline = new byte[lineLen];
		System.arraycopy(bytes, 0, newline, 0, lineLen);
		return newline;
	}

	private void splitBuffer() {

	}

	/**
	 * 把数据切成行：文本行到LF为止(含LF)，最后一个LF之后的数据也是一行；图像命令整个是一行，不编辑
	 */
	private void parseData(int pid, int id, byte[] dataBuffer, Edition[] editions) {
		int bufferSize = dataBuffer.length;
		int start = 0;
		while (start < bufferSize) {
			int lineEnd = ByteConvert.indexOf(LF, 0, LF.length, dataBuffer, start, bufferSize);
			lineEnd = (lineEnd < 0 ? bufferSize : lineEnd + LF.length);
			// 图像命令：ESC * m nL nH d1...dk，k = nL + 256 * nH
			int bitmap = ByteConvert.indexOf(BITMAP_1, 0, BITMAP_1.length, dataBuffer, start, lineEnd);
			int bitmap2 = ByteConvert.indexOf(BITMAP_2, 0, BITMAP_2.length, dataBuffer, start, lineEnd);
			if (bitmap < 0 || (bitmap2 >= 0 && bitmap2 < bitmap)) {
				bitmap = bitmap2;
			}
			// dataStart skips the three-byte prefix and the two length bytes that follow it.
			int dataStart = bitmap + BITMAP_1.length + 2;
			// 没有nL nH的图像命令前缀按文本处理
			if (bitmap < 0 || dataStart > bufferSize) {
				addTextLine(editions, dataBuffer, start, lineEnd);
				start = lineEnd;
				continue;
			}
			addTextLine(editions, dataBuffer, start, bitmap);
			// Example: a command at index 10 with nL=16 and nH=0 gives totalSize 5+16=21. In a
			// 20-byte buffer size is 10, so 10 bytes stay pending and 11 are still needed.
			int totalSize = dataStart - bitmap + (dataBuffer[dataStart - 2] & 0xFF) + ((dataBuffer[dataStart - 1] & 0xFF) << 8);
			int size = Math.min(totalSize, bufferSize - bitmap);
			byte[] line = Arrays.copyOfRange(dataBuffer, bitmap, bitmap + size);
			if (size < totalSize) {
				// 图像数据未收完，等同一进程的下一次数据
				incompleteLine = new PrintTarget(pid, id, line, totalSize);
			} else {
				lineQuene.add(line);
			}
			// The bitmap may run past the LF found above, so scanning resumes right after its data
			// rather than at lineEnd.
			start = bitmap + size;
		}
	}

	/**
	 * 处理一行文本：去掉行首的控制代码，编辑后加入lineQuene
	 */
	private void addTextLine(Edition[] editions, byte[] dataBuffer, int from, int to) {
		int len = to - from;
		// Sized by maxEditedLen so that editLine can insert in place; only the first len bytes
		// hold data.
		byte[] line = new byte[maxEditedLen(editions, len)];
		System.arraycopy(dataBuffer, from, line, 0, len);
		int ctlEnd = processControlInfo(editions, line, len);
		if (ctlEnd > 0) {
			// ctlEnd is where the closing marker starts, so skip removes the whole header, closing
			// marker included.
			int skip = ctlEnd + editions[0].getmOldData().length;
			len -= skip;
			System.arraycopy(line, skip, line, 0, len);
		}
		if (len > 0) {
			lineQuene.add(copyToLine(line, editLine(editions, line, len)));
		}
	}

	private byte[] mergeIncompleteLine(PrintTarget printTarget, byte[] currentData) {
		byte[] data = printTarget.getData();
		int totalSize = printTarget.getTotalSize();
		int lastSize = data.length;
		// Example: totalSize 21 with 10 bytes held needs 11. A 15-byte chunk completes the 21-byte
		// line and returns its last 4 bytes for normal parsing, while a 6-byte chunk is only
		// appended.
		int needSize = totalSize - lastSize;
		int currentSize = currentData.length;
		Logger.debug("+mergeIncompleteLine （%s, %s）", incompleteLine, currentSize);
		byte[] newData = null;
		if (currentSize >= needSize) {
			byte[] tmp = new byte[needSize];
			System.arraycopy(currentData, 0, tmp, 0, needSize);
			lineQuene.add(ByteConvert.contactBuff(data, tmp));
			incompleteLine = null;
			int retSize = currentSize - needSize;
			if (retSize > 0) {
				newData = new byte[retSize];
				System.arraycopy(currentData, needSize, newData, 0, retSize);
			}
		} else {
			printTarget.setData(ByteConvert.contactBuff(data, currentData));
		}
		Logger.debug("-mergeIncompleteLine %s", newData);
		return newData;
	}

	/**
	 * 处理控制代码信息
	 *
	 * @param line       - 待处理的数据
	 * @param bufferSize - 数据长度
	 * @return - 控制代码结束标记的索引，无合法控制代码时返回0
	 * [控制代码][总长度][控制编码][编辑代码][控制编码][编辑代码]...
	 */
	private int processControlInfo(Edition[] editions, byte[] line, int bufferSize) {
		int ret = 0;
		// The old data of editions[0] also serves as the marker that opens and closes a control
		// header, so editions must not be empty.
		byte[] typePattern = editions[0].getmOldData();
		final int typeLen = typePattern.length;
		if (typeLen < bufferSize && ByteConvert.indexOf(typePattern, 0, typeLen, line, 0, typeLen) == 0) {
			int startCursor = typeLen + LEN_TOTAL;
			// The byte after the marker counts the header bytes up to the closing marker. With a
			// 2-byte marker and a count of 6, startCursor is 3 and endCtlTC is 9.
			int endCtlTC = startCursor + (line[typeLen] & 0xFF);
			if (endCtlTC == ByteConvert.indexOf(typePattern, 0, typeLen, line, endCtlTC, endCtlTC + typeLen)) {
				//验证控制编码、编辑代码
				int cursor = startCursor;
				// Walks the tag/length/value items: cursor lands on each length byte, jumps to the
				// item's last value byte, then steps onto the next tag.
				while (++cursor < endCtlTC) {
					cursor += line[cursor] & 0xFF;
					if (cursor >= endCtlTC) {
						break;
					}
					cursor++;
				}
				// The header is valid only when the items fill it exactly. With items at 3-5 and
				// 6-8 and endCtlTC 9, cursor ends at 10, and a count of 0 also passes.
				if (cursor - 1 == endCtlTC){//验证合法
					ret = endCtlTC;
					//去除干扰编辑代码
					int tagCursor = startCursor;
					while ((cursor = tagCursor + LEN_T) < endCtlTC) {
						cursor += line[cursor] & 0xFF;
						if (cursor >= endCtlTC) {
							break;
						}
						// A tag 0x00 with length 4 carries a big-endian 32-bit mask. Bit i is
						// passed as the Ignored setting of editions[i] for the first 32 editions,
						// so mask 5 passes true for editions 0 and 2 and false for all others.
						if (line[tagCursor] == 0x00 && line[++tagCursor] == 0x04) {
							int jammingEdition = 0;
							for (int i = 0; i < 4; i++) {
								jammingEdition <<= 8;
								jammingEdition |= line[++tagCursor] & 0xFF;
							}

							int editionLen = Math.min(32, editions.length);
							while (--editionLen >= 0) {
								Edition.Operation operation = editions[editionLen].getmOperation();
								if (operation != null)
									operation.edit(Edition.Operation.Ignored, ((0x01 << editionLen) & jammingEdition) != 0);
							}
						}
						tagCursor = cursor + 1;
					}
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * 编辑一行数据
	 *
	 * @param line - 一行数据(byte[])
	 * @param len  - 一行数据的长度
	 * @return - 编辑后的数据长度
	 */
	public static int editLine(Edition[] editions, byte[] line, int len) {
		int cursor = 0;
		int end = len;
		for (int i = 0; i < editions.length && end > 0; i++) {
			Edition.Operation operation = editions[i].getmOperation();
			if (operation == null || operation.contains(Edition.Operation.Ignored)) {
				continue;
			}
			byte[] ctlPtn = editions[i].getmOldData();
			int bLen = (ctlPtn == null ? 0 : ctlPtn.length);
			if (bLen > 0 && end - bLen >= 0) {
				byte[] EditPtn = ctlPtn;
				int eLen = bLen;
				if (!operation.contains(Edition.Operation.UsingOldValue)) {
					EditPtn = editions[i].getmNewData();
					eLen = (EditPtn == null ? 0 : EditPtn.length);
				}
				cursor = 0;
				while ((cursor = ByteConvert.indexOf(ctlPtn, 0, bLen, line, cursor, end)) >= 0) {
					cursor += bLen;
					if (eLen > 0) {
						if (operation.contains(Edition.Operation.InsertAtBOL)) {
							// This shifts the whole line right by eLen, so cursor, len and end
							// each move by eLen to keep pointing at the same bytes.
							System.arraycopy(line, 0, line, eLen, len);
							System.arraycopy(EditPtn, 0, line, 0, eLen);
							cursor += eLen;
							len += eLen;
							end += eLen;
						}
						if (operation.contains(Edition.Operation.InsertAtLeft)) {
							System.arraycopy(line, cursor, line, cursor + eLen, len - cursor);
							System.arraycopy(EditPtn, 0, line, cursor, eLen);
							cursor += eLen;
							len += eLen;
							end += eLen;
						}
					}
					if (operation.contains(Edition.Operation.Remove)) {
						// Deletes the bLen bytes just before cursor, which are the match unless
						// InsertAtLeft put bytes there. For example, removing LF from AB LF C
						// leaves ABC with len 3.
						System.arraycopy(line, cursor, line, cursor - bLen, len - cursor);
						cursor -= bLen;
						len -= bLen;
						end -= bLen;
					}
					if (eLen > 0) {
						if (operation.contains(Edition.Operation.InsertAtRight)) {
							System.arraycopy(line, cursor, line, cursor + eLen, len - cursor);
							System.arraycopy(EditPtn, 0, line, cursor, eLen);
							cursor += eLen;
							len += eLen;
							end += eLen;
						}
						if (operation.contains(Edition.Operation.InsertAtEOL)) {
							// These bytes are appended past end without moving end, so neither
							// this edition nor any later one searches them.
							System.arraycopy(EditPtn, 0, line, len, eLen);
							len += eLen;
						}
					}
				}
			}
		}
		return len;
	}

	/**
	 * editLine需要的数组长度：每处匹配最多在行首、左、右、行尾各插入一次
	 *
	 * @param len - 一行数据的长度
	 */
	public static int maxEditedLen(Edition[] editions, int len) {
		for (Edition edition : editions) {
			byte[] oldData = edition.getmOldData();
			byte[] newData = edition.getmNewData();
			if (edition.getmOperation() != null && oldData != null && oldData.length > 0) {
				// len/oldLen bounds the count of non-overlapping matches, and the running len lets
				// each edition allow for growth from earlier ones. Example: len 10 with a 1-byte
				// old pattern and 2-byte new data gives 10+10*4*3=130.
				len += len / oldData.length * 4 * (oldData.length + (newData == null ? 0 : newData.length));
			}
		}
		return len;
	}

	/**
	 * 打印机接收到的数据Entity
	 */
	static class PrintTarget {
		/**
		 * 客户端的进程号
		 */
		private int pid;
		/**
		 * 客户端向打印机下载的数据ID。向同一个打印机下发数据是，可能会被多次下发，这个ID是每次数据下发的唯一标识
		 */
		private int id;
		/**
		 * 下载数据
		 */
		private byte[] data;
		/**
		 * 原始下载数据长度
		 */
		private int totalSize;

		public PrintTarget(int pid, int id, byte[] data, int totalSize) {
			super();
			this.pid = pid;
			this.id = id;
			this.data = data;
			this.totalSize = totalSize;
		}

		public int getPid() {
			return pid;
		}

		public void setPid(int pid) {
			this.pid = pid;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public int getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(int totalSize) {
			this.totalSize = totalSize;
		}

		@Override
		public String toString() {
			return String.format("pid=%s, id=%s, totalSize=%s, data.length=%s", pid, id, totalSize, data.length);
		}

	}
}

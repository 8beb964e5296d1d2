/*
 * Static helpers for byte arrays: concatenation, a plain pattern search and a hex dump for logs.
 */
package com.brarovik.util;

/**
 * byte数组工具
 */
public class ByteConvert {
	/**
	 * 连接两个byte数组
	 */
	public static byte[] contactBuff(byte[] a, byte[] b) {
		byte[] buff = new byte[a.length + b.length];
		System.arraycopy(a, 0, buff, 0, a.length);
		System.arraycopy(b, 0, buff, a.length, b.length);
		return buff;
	}

	/**
	 * 在src的[from, to)中查找pattern[pFrom, pTo)，to超出src长度时截到src长度
	 *
	 * @return - 找到的起始索引，没找到返回-1
	 */
	public static int indexOf(byte[] pattern, int pFrom, int pTo, byte[] src, int from, int to) {
		int pLen = pTo - pFrom;
		// Clipping to src.length keeps src[i + j] in bounds: to 9, src length 5 and pattern length
		// 2 give last 3; an empty pattern matches at from.
		int last = Math.min(to, src.length) - pLen;
		for (int i = from; i <= last; i++) {
			int j = 0;
			while (j < pLen && src[i + j] == pattern[pFrom + j]) {
				j++;
			}
			if (j == pLen) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 生成日志用的字符串：prefix之后是buf[off, off + len)，按十六进制输出；
	 * readable为true时可读字符(ASCII和LF)按原样输出
	 */
	public static String buf2String(String prefix, byte[] buf, int off, int len, boolean readable) {
		StringBuilder sb = new StringBuilder(prefix);
		for (int i = off; i < off + len; i++) {
			byte b = buf[i];
			// Negative bytes fail the range check and print as two hex digits, e.g. (byte) 0x9c as
			// <9c>.
			sb.append(readable && (b == 0x0a || (b >= 0x20 && b < 0x7f)) ? String.valueOf((char) b) : String.format("<%02x>", b));
		}
		return sb.toString();
	}
}

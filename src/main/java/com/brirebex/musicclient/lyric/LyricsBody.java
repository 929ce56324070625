/*
 * Reads an LRC file, decodes it strictly as UTF-8 and turns each leading time tag of a line into
 * one sentence, then sorts them so getCurrentIndex can scan from the start. On failure it returns
 * null and puts a localized reason in the static lastError, which every instance shares and
 * getLastLrcErrorMsg reads.
 */
package com.brirebex.musicclient.lyric;

import android.content.Context;

import com.brirebex.musicclient.fkcg.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The timed sentences of an LRC file ("[mm:ss.xx]text", one or more times a line), in time order.
 */
public class LyricsBody {
	/**
	 * Group 1 is minutes and group 2 seconds with an optional fraction; tags such as "[ar:name]"
	 * don't match, so those lines add nothing.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private static String lastError = "";

	private final ArrayList<Sentence> sentences = new ArrayList<Sentence>();

	private static class Sentence implements Comparable<Sentence> {
		final int time;
		final String text;

		Sentence(int time, String text) {
			this.time = time;
			this.text = text;
		}

		@Override
		public int compareTo(Sentence other) {
			// Orders by start time only; Collections.sort is stable, so sentences with equal times
			// keep their file order.
			return time < other.time ? -1 : (time == other.time ? 0 : 1);
		}
	}

	/**
	 * The lyrics in the file at path, or null with the reason in getLastLrcErrorMsg().
	 */
	public static LyricsBody getLyric(Context context, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return fail(context, R.string.lrc_file_not_found);
		}
		String text;
		try {
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
			// REPORT makes bad UTF-8 throw CharacterCodingException instead of being replaced,
			// which gives the encoding error below.
			text = Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return fail(context, R.string.lrc_file_invalid_encoding);
		} catch (IOException e) {
			return fail(context, R.string.lrc_file_io_error);
		}
		LyricsBody body = new LyricsBody();
		for (String line : text.split("\r?\n")) {
			Matcher m = TIME.matcher(line);
			int end = 0;
			ArrayList<Integer> times = new ArrayList<Integer>();
			// Only tags that follow each other from the start of the line count; a line that
			// doesn't begin with a tag yields nothing.
			while (m.find() && m.start() == end) {
				// Example: "[01:02.50]" gives 1*60000 + 2.5*1000 = 62500 ms.
				times.add((int) (Integer.parseInt(m.group(1)) * 60000 + Double.parseDouble(m.group(2)) * 1000));
				end = m.end();
			}
			// A line with several tags adds one sentence per time, all with the text after the
			// last tag.
			for (int time : times) {
				body.sentences.add(new Sentence(time, line.substring(end).trim()));
			}
		}
		// A file with no timed lines, an empty file included, counts as a bad format.
		if (body.sentences.isEmpty()) {
			return fail(context, R.string.lrc_file_invalid_format);
		}
		Collections.sort(body.sentences);
		return body;
	}

	private static LyricsBody fail(Context context, int message) {
		lastError = context.getResources().getString(message);
		return null;
	}

	public static String getLastLrcErrorMsg() {
		return lastError;
	}

	public int getSentenceCnt() {
		return sentences.size();
	}

	public String getSentenceText(int index) {
		return sentences.get(index).text;
	}

	/**
	 * The sentence sung at ms: the last one starting at or before it, or -1 before the first.
	 */
	public int getCurrentIndex(int ms) {
		// Relies on the sort: with times 0, 5000 and 9000, ms 6000 stops at 9000 and returns 1.
		int index = -1;
		for (int i = 0; i < sentences.size() && sentences.get(i).time <= ms; i++) {
			index = i;
		}
		return index;
	}
}

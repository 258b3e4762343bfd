/*
 * Handler that acts on message 0 by starting the intent held in the tag. Voice calls go ahead only
 * if ParseDecodedTag.canStartCall allows them, and any failure is reported back through
 * ParseDecodedTag.
 */
package com.garvofen.att.codescanner.parsing;

import android.os.Handler;
import android.os.Message;

final class DecodedTagHandler extends Handler {
	final ParseDecodedTag tag;

	DecodedTagHandler(ParseDecodedTag tag) {
		super();
		this.tag = tag;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			try {
				// A missing extras bundle or TYPE extra throws here, and the catch below treats
				// that as a call failure.
				if (!tag.intent.getExtras().getString("TYPE").equalsIgnoreCase("Voice Call")
						|| ParseDecodedTag.canStartCall(tag.context)) {
					tag.context.startActivity(tag.intent);
					ParseDecodedTag.handleCallStarted(tag);
					break;
				} else {
					ParseDecodedTag.handleCallFailure(tag);
					break;
				}
			} catch (Throwable e) {
				ParseDecodedTag.handleCallFailure(tag);
				break;
			}
		}
		// The base Handler still receives every message after the switch, including message 0.
		super.handleMessage(msg);
	}
}

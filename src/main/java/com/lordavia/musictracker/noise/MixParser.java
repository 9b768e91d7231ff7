/*
 * Parses an XML stream of preset mixes into Mix objects marked as default, each with one MixItem
 * per code and volume pair of its source attribute.
 */
package com.lordavia.musictracker.noise;

import android.util.Xml;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the preinstalled mixes: &lt;mixes&gt;&lt;item name=".." source="21#0.7,13#0.4"/&gt;&lt;/mixes&gt;,
 * the source holding code#volume pairs. The stream is closed in every case.
 */
public class MixParser {

    public List<Mix> parse(InputStream is) throws IOException, XmlPullParserException {
        List<Mix> mixes = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            // Moves to the root element; require throws unless it is a mixes start tag.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "mixes");
            // Loops while the next tag is a start tag; the end tag of mixes stops it.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("item".equals(parser.getName())) {
                    Mix mix = new Mix(parser.getAttributeValue(null, "name"));
                    mix.setDefault(true);
                    List<MixItem> items = new ArrayList<>();
                    // A missing source attribute throws NullPointerException, a pair without #
                    // throws ArrayIndexOutOfBoundsException, and a bad number throws
                    // NumberFormatException.
                    for (String pair : parser.getAttributeValue(null, "source").split(",")) {
                        String[] values = pair.split("#");
                        items.add(new MixItem(Integer.parseInt(values[0]), Float.parseFloat(values[1])));
                    }
                    mix.setItems(items);
                    mixes.add(mix);
                }
                // Steps over the element's end tag, so each item is expected to be an empty
                // element; a start tag other than item gets the same single step.
                parser.nextTag();
            }
        } finally {
            is.close();
        }
        return mixes;
    }
}

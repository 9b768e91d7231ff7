/*
 * Reads noise definitions from an XML stream into Noise objects. parse puts a pull parser on the
 * root element and, when that root is named noises, hands off to readNoises. readNoises turns each
 * item element's source, artwork, name and index attributes into a Noise, and skips any other
 * child element with skipElement. The stream is closed whether or not parsing succeeds, and a root
 * with another name gives an empty list.
 */
package com.lordavia.musictracker.noise;

import android.util.Xml;

import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoiseParser {

    /**
     * Must be called with the parser on the noises start tag, which require checks. The loop stops
     * at the first end tag reached at this level, which is the closing noises tag, because item
     * elements and skipped elements are each consumed up to their own end tag. Text and other
     * events are ignored.
     */
    private List<Noise> readNoises(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<Noise> noiseList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, null, "noises");
        while(parser.next() != XmlPullParser.END_TAG) {

            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();
            if(name.equals("item")){
                String sourceUrl = parser.getAttributeValue(null, "source");
                String artworkUrl = parser.getAttributeValue(null, "artwork");
                String itemName = parser.getAttributeValue(null, "name");
                String code = parser.getAttributeValue(null, "index");

                Noise noise = new Noise(sourceUrl, artworkUrl);
                noise.setName(itemName);
                // A missing or non-numeric index attribute makes parseInt throw
                // NumberFormatException, which ends the whole parse.
                noise.setCode(Integer.parseInt(code));
                noiseList.add(noise);
                // For an empty item element, nextTag moves to its end tag, so the loop's next()
                // steps on to the following sibling.
                parser.nextTag();
            }else{
                skipElement(parser);
            }
        }
        return noiseList;
    }

    /**
     * Consumes the current element with everything inside it and leaves the parser on its matching
     * end tag; it must start on a start tag. For <a><b/></a>, depth goes 1, then 2 at <b>, 1 at
     * </b> and 0 at </a>.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if(parser.getEventType() != XmlPullParser.START_TAG){
            throw new IllegalStateException();
        }

        int depth = 1;
        while(depth != 0){
            switch(parser.next()){
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
            }
        }
    }


    public List<Noise> parse(InputStream is) throws IOException, XmlPullParserException {
        List<Noise> noiseList = new ArrayList<>();

        try{
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);
            // nextTag skips leading whitespace and stops on the root start tag; it throws
            // XmlPullParserException if it meets any other content first.
            parser.nextTag();
            LogUtils.logDebug("WhiteNoisePullParser", parser.getName());
            if(parser.getName().equals("noises")){
                noiseList.addAll(readNoises(parser));
            }else{
                skipElement(parser);
            }
        }finally {
            is.close();
        }
        return noiseList;
    }
}

package pl.calsator.mobile.fragments;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.tools.XMLParser;

/**
 * Shows one HTML page, the text of the tablica root element of the asset file named in the
 * intent.
 */
public class TablesTextFragment extends TablesPagesFragment {

    @Override
    protected String readHtml(String path) {
        // A parse or read failure leaves the page empty.
        try {
            return XMLParser.getHtmlContent(Tools.getXmlPullParserFromAsset(getActivity(), path));
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}

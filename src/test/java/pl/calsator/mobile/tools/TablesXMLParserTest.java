/*
 * Checks XMLParser's three readers against small inline XML documents: catalogue entries filtered
 * by group and mapped to a FileType, word lists split into word, meaning and samples, and page
 * HTML taken from CDATA sections. Every read gets a fresh parser from parser(), because a pull
 * parser is used up as it reads.
 */
package pl.calsator.mobile.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.calsator.mobile.enums.FileType;
import pl.calsator.mobile.models.FileModel;
import pl.calsator.mobile.models.TableItemModel;

/**
 * The catalogue and content formats the grammar, tables and verbs screens are read from.
 */
@RunWith(RobolectricTestRunner.class)
public class TablesXMLParserTest {

    /**
     * Four entries alternate between the two groups, so a filter has to skip every other one; the
     * types html, list and pages map to FileType values, and pdf does not (see the UNKNOWN check
     * below).
     */
    private static final String CATALOGUE = "<files>"
            + "<file name='a.xml' title='A' meaning='a' type='html' group='one'/>"
            + "<file name='b.xml' title='B' meaning='b' type='list' group='two'/>"
            + "<file name='c.xml' title='C' meaning='c' type='pages' group='one'/>"
            + "<file name='d.xml' title='D' meaning='d' type='pdf' group='two'/>"
            + "</files>";

    @Test
    public void groupFilterKeepsThatGroupsFilesWithTheirTypes() throws Exception {
        // Filtering by "one" keeps a.xml and c.xml in document order, so index 0 and index 1 line
        // up with the names.
        List<FileModel> one = XMLParser.getFilesFromResources(parser(CATALOGUE), "one");
        assertEquals(Arrays.asList("a.xml", "c.xml"), names(one));
        assertEquals(FileType.HTML_CONTENT, one.get(0).getType());
        assertEquals(FileType.PAGES, one.get(1).getType());

        List<FileModel> two = XMLParser.getFilesFromResources(parser(CATALOGUE), "two");
        assertEquals(Arrays.asList("b.xml", "d.xml"), names(two));
        assertEquals(FileType.LIST_CONTENT, two.get(0).getType());
        // An unmapped type such as 'pdf' becomes FileType.UNKNOWN instead of failing the read.
        assertEquals(FileType.UNKNOWN, two.get(1).getType());

        // A null group applies no filter, so all four entries come back.
        assertEquals(4, XMLParser.getFilesFromResources(parser(CATALOGUE), null).size());
        try {
            // The entry has no group attribute while a filter is given; the test expects the read
            // to throw NullPointerException.
            XMLParser.getFilesFromResources(parser("<files><file name='x' type='html'/></files>"), "one");
            fail("a file without a group under a group filter");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void listContentSplitsTheMeaningFromTheSamples() throws Exception {
        // The three words cover a meaning with an extra note element and two samples (one a CDATA
        // block holding markup), samples with no meaning, and a meaning with no samples.
        List<TableItemModel> items = XMLParser.getListContent(parser("<Data>"
                + "<word value='casa'><meaning>dom</meaning><note>skip</note>"
                + "<sample><![CDATA[<b>a casa</b> – dom]]></sample><sample>as casas</sample></word>"
                + "<word value='mesa'><sample>a mesa</sample></word>"
                + "<word value='sol'><meaning>słońce</meaning></word>"
                + "</Data>"));

        assertEquals(3, items.size());
        assertEquals("casa", items.get(0).getWord());
        assertEquals("dom", items.get(0).getMeaning());
        // The CDATA sample comes back as raw text with its tags, and the note element adds nothing
        // to the item.
        assertEquals(Arrays.asList("<b>a casa</b> – dom", "as casas"), items.get(0).getSamples());
        // With no separate element for it, the spoken form equals the word's value attribute.
        assertEquals("casa", items.get(0).getSpeaking());
        // A missing meaning reads as an empty string, not null.
        assertEquals("", items.get(1).getMeaning());
        assertEquals(Arrays.asList("a mesa"), items.get(1).getSamples());
        // A word with no sample elements gets an empty list, not null.
        assertTrue(items.get(2).getSamples().isEmpty());
    }

    @Test
    public void pagesAreJoinedInOrderAndAPageIsItsTablicaRoot() throws Exception {
        // The CDATA of each when element is joined in document order with no separator, and the
        // value attributes x and y do not appear in the result.
        assertEquals("<h3>1</h3><p>a</p><h3>2</h3>", XMLParser.getVerbHtml(parser("<Data>"
                + "<when value='x'><![CDATA[<h3>1</h3><p>a</p>]]></when>"
                + "<when value='y'><![CDATA[<h3>2</h3>]]></when></Data>")));
        // For a single page, the text under the tablica root element is the whole result.
        assertEquals("<h3>T</h3>", XMLParser.getHtmlContent(parser("<tablica><![CDATA[<h3>T</h3>]]></tablica>")));
    }

    /**
     * The factory is namespace-aware, and the parser reads straight from the given string.
     */
    private static XmlPullParser parser(String xml) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * Collects file names in list order so a filter result can be compared with one assertEquals.
     */
    private static List<String> names(List<FileModel> files) {
        List<String> names = new ArrayList<>();
        for (FileModel file : files) {
            names.add(file.getFileName());
        }
        return names;
    }
}

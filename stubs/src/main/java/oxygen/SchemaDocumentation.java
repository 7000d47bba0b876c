/*
 * Stand-in for the Oxygen XML schema documentation command that the OxygenXML integration
 * (com.syrenix.xml.OxygenXML.Kit) runs: the schema, then -cfg:FILE, or -out:FILE -format:custom
 * -xsl:FILE. It applies the stylesheet to the schema with the JDK's XSLT, writes the result where
 * the config (or -out:) says, and a blank placeholder image for each diagram the result names.
 */
package oxygen;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SchemaDocumentation {

	public static void main(String[] args) throws Exception {
		String schema = null, out = null, xsl = null, format = "jpeg";
		for (String arg : args) {
			if (arg.startsWith("-cfg:")) {
				Element cfg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new File(arg.substring(5))).getDocumentElement();
				out = cfg.getElementsByTagName("outputFile").item(0).getTextContent();
				xsl = cfg.getElementsByTagName("xslURL").item(0).getTextContent();
				format = ((Element) cfg.getElementsByTagName("diagram").item(0)).getAttribute("format");
			}
			else if (arg.startsWith("-out:"))
				out = arg.substring(5);
			else if (arg.startsWith("-xsl:"))
				xsl = new File(arg.substring(5)).toURI().toString();
			else if (!arg.startsWith("-"))
				schema = arg;
		}
		File outFile = new File(out);
		Transformer t = TransformerFactory.newDefaultInstance().newTransformer(new StreamSource(xsl));
		t.setParameter("format", format);
		t.transform(new StreamSource(schema), new StreamResult(outFile));

		NodeList diagrams = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(outFile).getElementsByTagName("diagram");
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(0, 0, 16, 16);
		for (int i = 0; i < diagrams.getLength(); i++)
			ImageIO.write(image, format, new File(outFile.getParentFile(),
					((Element) diagrams.item(i)).getAttribute("file")));
	}
}

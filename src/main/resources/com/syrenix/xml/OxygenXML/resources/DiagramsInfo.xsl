<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns an XML Schema into DiagramsInfo.xml, the file the OxygenXML integration reads
  (DiagramsInfoHandler): one component per global component of the schema, each with its
  diagram image file. The parameter format is the image file name extension (diagram.format).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:xs="http://www.w3.org/2001/XMLSchema" exclude-result-prefixes="xs">
	<xsl:param name="format" select="'jpeg'"/>
	<xsl:output indent="yes"/>
	<xsl:template match="/xs:schema">
		<schema namespace="{@targetNamespace}">
			<xsl:for-each select="xs:*[@name]">
				<component id="{generate-id()}" type="{local-name()}" path="{@name}">
					<diagram file="{local-name()}_{@name}.{$format}"/>
				</component>
			</xsl:for-each>
		</schema>
	</xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text"/>
  <xsl:template match="/binding">Hello <xsl:value-of select="form/name"/><xsl:for-each select="form/topics"> [<xsl:value-of select="."/>]</xsl:for-each></xsl:template>
</xsl:stylesheet>

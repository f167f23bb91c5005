/*
 * Stand-in for OpenCms 6: an HTML mail in the site's encoding, UTF-8; commons-email takes the SMTP
 * host from the system property mail.host.
 */
package org.opencms.mail;

import org.apache.commons.mail.HtmlEmail;

public class CmsHtmlMail extends HtmlEmail {

    public CmsHtmlMail() {
        setCharset("UTF-8");
    }
}

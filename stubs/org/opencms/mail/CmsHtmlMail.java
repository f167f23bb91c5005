/*
 * Stand-in for OpenCms 6: an HTML mail; commons-email takes the SMTP host from the system
 * property mail.host.
 */
package org.opencms.mail;

import org.apache.commons.mail.HtmlEmail;

public class CmsHtmlMail extends HtmlEmail {
}

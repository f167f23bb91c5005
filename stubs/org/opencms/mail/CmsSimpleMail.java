/*
 * Stand-in for OpenCms 6: a plain text mail in the site's encoding, UTF-8; commons-email takes the
 * SMTP host from the system property mail.host.
 */
package org.opencms.mail;

import org.apache.commons.mail.SimpleEmail;

public class CmsSimpleMail extends SimpleEmail {

    public CmsSimpleMail() {
        setCharset("UTF-8");
    }
}

package com.apptimize;

import java.security.cert.X509Certificate;

/** Payload of the CERTIFICATE event: the subject of a signing certificate of a debuggable app. */
class CertificateEvent {
    final String subject;

    CertificateEvent(X509Certificate certificate) {
        // Only the subject string is kept, not the certificate itself.
        this.subject = certificate.getSubjectX500Principal().getName();
    }

    @Override
    public String toString() {
        return subject;
    }
}

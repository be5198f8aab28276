package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordFilter;

/**
 * Accepts the stored logos that stand in the place of the given ones: the same institution and
 * the same logo type. Logos are stored unencrypted.
 */
public final class LogoFilter implements RecordFilter {
    private Logo[] logos;

    public LogoFilter(RecordStoreManager manager, Logo[] logos) {
        this.logos = logos;
    }

    public final boolean matches(byte[] candidate) {
        Logo stored = Logo.readFrom(new ByteArrayInputStream(candidate, 1, candidate.length - 1));
        for (int i = 0; i < logos.length; i++) {
            if (logos[i].financialInstitutionId == stored.financialInstitutionId && logos[i].logoType == stored.logoType) {
                return true;
            }
        }
        return false;
    }
}

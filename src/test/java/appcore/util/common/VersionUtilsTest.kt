/*
 * Checks that isNewVersion is true only when the second version is higher, comparing dotted parts
 * as numbers (1.10.0 beats 1.9.9) and counting an extra trailing part as newer.
 */
package appcore.util.common

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionUtilsTest {

    @Test
    fun comparesDottedNumbersPartByPart() {
        assertTrue(VersionUtils.isNewVersion("1.0.0", "1.0.1"))
        assertTrue(VersionUtils.isNewVersion("1.9.9", "1.10.0"))
        assertTrue(VersionUtils.isNewVersion("1.0", "1.0.1"))
        assertFalse(VersionUtils.isNewVersion("1.0.0", "1.0"))
        assertFalse(VersionUtils.isNewVersion("2.0.0", "1.99.99"))
        assertFalse(VersionUtils.isNewVersion("1.2.3", "1.2.3"))
    }
}

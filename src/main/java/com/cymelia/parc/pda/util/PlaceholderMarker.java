package com.cymelia.parc.pda.util;

import java.io.Serializable;

/**
 * This class is a placeholder marker for use by TypeIndex.
 */
class PlaceholderMarker implements Serializable {
}

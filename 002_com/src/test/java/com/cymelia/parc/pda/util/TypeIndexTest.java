package com.cymelia.parc.pda.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cymelia.parc.pda.tokens.RelatedToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * A token's relations (a TypeIndex) are written to a token file and read back by
 * PdaUtils.readTokenFile (jobs 6, 4); after that, removing a relation must still find it.
 */
class TypeIndexTest {

    @Test
    void objectsReadBackCanBeRemoved() throws Exception {
        TypeIndex index = new TypeIndex(RelatedToken.class);
        RelatedToken[] tokens = new RelatedToken[40];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = new RelatedToken();
            index.add(tokens[i]);
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Object[] {index, tokens});
        }
        Object[] read = (Object[]) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        TypeIndex readIndex = (TypeIndex) read[0];
        RelatedToken[] readTokens = (RelatedToken[]) read[1];

        assertEquals(tokens.length, readIndex.getSet(RelatedToken.class).size());
        for (RelatedToken token : readTokens) {
            readIndex.remove(token);
        }
        assertNull(readIndex.getSet(RelatedToken.class));
    }
}

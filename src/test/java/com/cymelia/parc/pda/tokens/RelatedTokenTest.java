package com.cymelia.parc.pda.tokens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cymelia.parc.pda.util.TypeIndex;
import com.objectspace.jgl.Array;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Saving and opening a token file: PdaUtils.writeObjectFile sets
 * RelatedToken.deferredWrites so that each token's relations are written after all tokens, and
 * readTokenFile hands them back with setRelations. (PdaUtils itself stops in its static
 * initializer on a hidden system property name, so the test goes as deep as the tokens.)
 */
class RelatedTokenTest {

    @AfterEach
    void clear() {
        RelatedToken.deferredWrites = null;
    }

    private static Object copy(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    void relationsAreDeferredWhileTheListIsSetAndKeptOnTheToken() throws Exception {
        RelatedToken token = new RelatedToken();
        TypeIndex relations = new TypeIndex(Object.class);
        token.setRelations(relations);
        RelatedToken.deferredWrites = new Array();

        RelatedToken read = (RelatedToken) copy(token);
        assertEquals(2, RelatedToken.deferredWrites.size());
        assertSame(token, RelatedToken.deferredWrites.at(0));
        assertSame(relations, RelatedToken.deferredWrites.at(1));

        // the written token kept its relations, the read one came without them
        copy(token);
        assertEquals(4, RelatedToken.deferredWrites.size());
        copy(read);
        assertEquals(4, RelatedToken.deferredWrites.size());
    }

    @Test
    void withoutTheListRelationsAreWrittenInline() throws Exception {
        RelatedToken token = new RelatedToken();
        token.setRelations(new TypeIndex(Object.class));

        RelatedToken read = (RelatedToken) copy(token);
        RelatedToken.deferredWrites = new Array();
        copy(read);

        assertEquals(2, RelatedToken.deferredWrites.size());
        assertSame(read, RelatedToken.deferredWrites.at(0));
    }
}

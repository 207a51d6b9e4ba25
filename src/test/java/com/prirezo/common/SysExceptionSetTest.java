package com.prirezo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SysExceptionSetTest {

    private static List<String> messages(SysException exception) {
        List<String> messages = new ArrayList<>();
        for (SysException e = exception; e != null; e = e.getNextException())
            messages.add(e.getMessage());
        return messages;
    }

    @Test
    void raisesTheAccumulatedStepsAsOneWithoutRepeats() throws SysException {
        SysExceptionSet set = new SysExceptionSet();
        set.accumulateException(new IOException("disk full"));
        set.accumulateException(new SysException("step 2 failed"));
        set.accumulateException(new SysException("step 2 failed"));
        SysException chain = new SysException("step 3 failed");
        chain.appendSingleException(new SysException("step 3 detail"));
        set.accumulateException(chain);

        List<String> expected = List.of("java.io.IOException: disk full", "step 2 failed", "step 3 failed", "step 3 detail");
        assertEquals(expected, messages(assertThrows(SysException.class, set::raiseIfException)));
        // raising keeps the set, raising and clearing empties it
        assertEquals(expected, messages(assertThrows(SysException.class, set::raiseIfExceptionAndClear)));
        assertFalse(set.anyException());
        assertTrue(messages(set.getExceptionBase()).isEmpty());
        set.raiseIfException();
    }
}

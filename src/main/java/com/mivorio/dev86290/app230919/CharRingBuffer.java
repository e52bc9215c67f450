/*
 * Fixed-capacity circular char buffer that works as a double-ended queue and can test its newest
 * characters for a suffix. Capacity is a power of two, so positions wrap with a bit mask; head is
 * the first slot and count is the number of chars held. When the buffer is full, adding at one end
 * drops the char at the other end instead of growing the buffer.
 */
package com.mivorio.dev86290.app230919;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] buffer;
    int head;
    int count;
    int mask;

    public CharRingBuffer(int initialCapacity) {
        if (initialCapacity < 4) {
            // don't go any lower than four
            initialCapacity = 4;
        } else {
            // Round to next greater power of two.
            initialCapacity--;
            // Rounding example: 5 becomes 4, the shifts fill the low bits to give 7, and the
            // increment gives 8; an exact power such as 8 stays 8.
            initialCapacity |= initialCapacity >>> 1;
            initialCapacity |= initialCapacity >>> 2;
            initialCapacity |= initialCapacity >>> 4;
            initialCapacity |= initialCapacity >>> 8;
            initialCapacity |= initialCapacity >>> 16;
            initialCapacity++;
        }
        buffer = new char[initialCapacity];
        // The mask is capacity minus one, e.g. 7 for 8 slots, so index & mask wraps any index,
        // including -1, into range.
        mask = buffer.length - 1;
    }

    public final int size() {
        return count;
    }

    public final void addFirst(final char e) {
        head = (head - 1) & mask;
        buffer[head] = e;
        // On a full buffer the new char lands in the last char's slot, so the last char is dropped
        // and count stays at capacity.
        if (count != buffer.length) {
            count++;
        }
    }

    public final boolean endsWith(final CharSequence s) {
        // Compares the last s.length() chars; an empty s always matches, and a buffer shorter than
        // s never does.
        if (count >= s.length()) {
            final int length = s.length();
            int index = head + count - s.length();
            for (int i = 0; i < length; i++, index++) {
                if (buffer[index & mask] != s.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final boolean endsWith(final char[] s) {
        if (count >= s.length) {
            final int length = s.length;
            int index = head + count - s.length;
            for (int i = 0; i < length; i++, index++) {
                if (buffer[index & mask] != s[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final char removeFirst() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        final char result = buffer[head];
        head = (head + 1) & mask;
        count--;
        return result;
    }

    public final boolean addLast(final char c) {
        int index = (head + count) & mask;
        buffer[index] = c;
        // On a full buffer the write has just overwritten the first char, so head advances past
        // it.
        if (count == buffer.length) {
            head = (head + 1) & mask;
        } else {
            count++;
        }
        return true;
    }

    public final char peekFirst() {
        if (count == 0) {
            // An empty buffer yields '\0' here rather than throwing, unlike removeFirst.
            return '\0';
        }
        return buffer[head];
    }

    public final char peekLast() {
        if (count == 0) {
            return '\0';
        }
        return buffer[(head + count - 1) & mask];
    }

    @Override
    public final String toString() {
        final char[] output = new char[count];
        if (count > 0) {
            // last is one slot past the final char. Wrapped example: 8 slots, head 6 and count 4
            // give last 2, so slots 6 and 7 are copied, then slots 0 and 1.
            final int last = (head + count) & mask;
            if (head < last) {
                System.arraycopy(buffer, head, output, 0, count);
            } else if (head == 0) {
                System.arraycopy(buffer, 0, output, 0, count);
            } else if (head >= last) {
                final int length = buffer.length - head;
                System.arraycopy(buffer, head, output, 0, length);
                System.arraycopy(buffer, 0, output, length, last);
            }
        }
        return new String(output);
    }
}

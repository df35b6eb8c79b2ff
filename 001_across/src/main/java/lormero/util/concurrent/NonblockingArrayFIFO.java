package lormero.util.concurrent;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Nonblocking, GC-friendly implementation of a size-limited FIFO based on
 * a circular array.
 *
 * Restrictions:
 * - type of held objects must not be primitive.
 * - null objects cannot be stored.
 * - 2^30 is maximum capacity
 * - a push that grows the array waits for pushes still storing into the old one
 * 
 */
public class NonblockingArrayFIFO<E> {

  // POS_MASK must never be longer than 30 bits otherwise 'curPos == curTail'
  // comparisons fail when head wraps up beyond maximum.
  private static final long POS_MASK = 0x3fffffff; // 30 bits
  /**
   * Low four bits of mark select the active bank; the code stores only 0 or 1 there.
   */
  private static final long BANK_MASK = 0xf; // 4 bits
  private static final int INIT_BACKEND_SIZE = 1024;
  /**
   * Unsafe gives CAS on mark and nextBank and volatile slot access at arrayContentBase +
   * arrayContentScale * index.
   */
  private static final sun.misc.Unsafe unsafe;
  private static final long markOffset;
  private static final long nextBankOffset;
  private static final long arrayContentBase;
  private static final long arrayContentScale;

  static {
    try {
      unsafe = getUnsafe();
      markOffset = unsafe.objectFieldOffset(
              NonblockingArrayFIFO.class.getDeclaredField("mark"));
      nextBankOffset = unsafe.objectFieldOffset(
              NonblockingArrayFIFO.class.getDeclaredField("nextBank"));
      arrayContentBase = unsafe.arrayBaseOffset(Object[].class);
      arrayContentScale = unsafe.arrayIndexScale(Object[].class);
    } catch (Exception ex) {
      // Any reflection failure aborts class initialization.
      throw new Error(ex);
    }
  }

  /**
   * theUnsafe is a static field, so the argument passed to get is ignored.
   */
  private static sun.misc.Unsafe getUnsafe() throws IllegalAccessException, IllegalArgumentException {
    sun.misc.Unsafe retVal = null;
    Class uc = sun.misc.Unsafe.class;
    Field[] fields = uc.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      if (fields[i].getName().equals("theUnsafe")) {
        fields[i].setAccessible(true);
        retVal = (sun.misc.Unsafe) fields[i].get(uc);
        break;
      }
    }
    if (retVal == null) {
      throw new Error("Cannot fetch Unsafe for atomic fast operations");
    }
    return retVal;
  }

  /**
   * Bank the next resize writes into; -1 while a resize is running, so only one resize happens at
   * a time.
   */
  private volatile int nextBank;
  /**
   * Banks alternate on growth and the old one is left in place. bank0 always starts with 1024
   * slots, whatever maxCapacity is.
   */
  private volatile Object[] bank0 = new Object[INIT_BACKEND_SIZE], bank1;
  /**
   * Packed state, changed only by CAS: bits 0-3 bank id, bits 4-33 tail counter, bits 34-63 head
   * counter. Counters become array positions by masking with length - 1, which needs power-of-two
   * lengths.
   */
  private volatile long mark;
  /**
   * Bounds growth only: a push that would double the array beyond it fails.
   */
  private final int maxCapacity;

  public NonblockingArrayFIFO(int maxCapacity) {
    this.nextBank = 1;
    this.mark = 0;
    long c;
    // Rounds maxCapacity up to a power of two, e.g. 1000 becomes 1024; 1 or less gives 1.
    for (c = 1; c < maxCapacity; c <<= 1) {
    }
    if (c > 0x40000000) {
      throw new IndexOutOfBoundsException("Max capacity can be 2^30");
    }
    this.maxCapacity = (int) c;
  }

  /**
   * return maximum number of elements this instance can currently hold.
   * @return maximum number of elements 
   */
  public int capacity() {
    Object[] curBuf;
    for (;;) {
      long m = mark;
      curBuf = (m & BANK_MASK) == 0 ? bank0 : bank1;
      if (curBuf == null) {
        // this is a mark/bank mismatch. There was a change.
        // fetch again in the assumption that the other bank
        // is already filled in.
        continue;
      }
      // One slot always stays empty so that full (tail + 1 == head) differs from empty (tail ==
      // head).
      return curBuf.length - 1;
    }
  }

  /**
   * return number of units currently held by thie instance
   * @return number of units
   */
  public int size() {
    Object[] curBuf;
    long m;
    for (;;) {
      m = mark;
      curBuf = (m & BANK_MASK) == 0 ? bank0 : bank1;
      if (curBuf == null) {
        // this is a mark/bank mismatch. There was a change.
        // fetch again in the assumption that the other bank
        // is already filled in.
        continue;
      }
      break;
    }
    long lengthMask = curBuf.length - 1;
    int curTail = (int) (((m >> 4) & lengthMask));
    int curHead = (int) ((m >> 34) & lengthMask);
    if (curTail == curHead) {
      return 0;
    }
    // OR-ing in the length keeps the difference positive after tail wraps: length 8, tail 2, head
    // 6 gives (2 | 8) - 6 = 4.
    return ((curTail | curBuf.length) - curHead) & ((int) lengthMask);
  }

  public boolean push(E object) {
    if (object == null) {
      throw new NullPointerException("FIFO cannot hold null object");
    }
    Object[] newBuf = null;
    for (;;) {
      long m = mark;
      long bankId = m & BANK_MASK;
      Object[] curBuf = bankId == 0 ? bank0 : bank1;
      if (curBuf == null) {
        // this is a mark/bank mismatch. There was a change.
        // fetch again in the assumption that the other bank
        // is already filled in.
        continue;
      }
      // pushing with excalation includes 3 atomic steps:
      // 1) banks transposing
      // 2) head possible readdressing
      // 3) adding the new element
      long lengthMask = curBuf.length - 1;
      long curTailV = (m >> 4) & POS_MASK;
      long curTailPos = curTailV & lengthMask;
      long curHeadV = (m >> 34) & POS_MASK;
      long curHeadPos = curHeadV & lengthMask;
      long nextTailV = (curTailV + 1) & POS_MASK;
      long nextTailPos = nextTailV & lengthMask;
      // Taking this slot would make tail equal head, which reads as empty, so the array must grow
      // first.
      if (curHeadPos == nextTailPos) {
        // we need to reallocate the buffer to double its size
        long lastLength = curBuf.length;
        long newLength = curBuf.length << 1;
        if (newLength > maxCapacity) {
          // there is physically no space
          return false;
        }
        bankId = nextBank;
        // Claims the resize by swapping nextBank to -1; a losing pusher returns false instead of
        // waiting. On success nextBank becomes the other bank, and after a failed mark CAS it is
        // restored to this one.
        if (bankId < 0 || !unsafe.compareAndSwapInt(this, nextBankOffset,
                (int) bankId, -1)) {
          // couldn't get the right to resize forward.
          return false;
        }
        // An array allocated by an earlier failed attempt is reused when its length still fits.
        if (newBuf == null || newBuf.length != newLength) {
          newBuf = new Object[(int) newLength];
        }
        // space available
        if (bankId == 0) {
          bank0 = newBuf;
        } else {
          bank1 = newBuf;
        }
        boolean transpose = false;
        long newBankTail = curTailPos + 1;
        long newBankHead;
        // When wrapped, the part from head to the old end moves to the upper half while 0..tail
        // keeps its indices. Length 8, head 5, tail 4: new head 13, slots 5-7 go to 13-15, the new
        // element lands at 4 and tail becomes 5.
        if (curTailPos < curHeadPos) {
          // transpose
          transpose = true;
          newBankHead = curHeadPos + lastLength;
        } else {
          newBankHead = curHeadPos;
        }
        // The new bank is published before old elements are copied, with counters restarted as
        // plain positions; a pop meeting a not yet copied head slot returns null.
        if (unsafe.compareAndSwapLong(this, markOffset, m, (newBankHead << 34) | (newBankTail << 4)
                | bankId)) {
          // CAS that we are redirecting to new bank succeeded
          unsafe.putObjectVolatile(newBuf, arrayContentBase + arrayContentScale * curTailPos, object);
          if (!transpose) {
            // copy all values to the new array
            long arrayPos = arrayContentBase + arrayContentScale * curHeadPos;
            // Unwrapped contents keep their indices in the new array. A null slot is reserved by a
            // push that has not stored yet; its object is waited for, so the push need not store again.
            for (m = curHeadPos; m < curTailPos; m++) {
              Object o;
              while ((o = unsafe.getObjectVolatile(curBuf, arrayPos)) == null) {
                Thread.yield();
              }
              unsafe.putObjectVolatile(newBuf, arrayPos, o);
              arrayPos += arrayContentScale;
            }
          } else {
            // split copy
            long oldPnt = arrayContentBase + arrayContentScale * curHeadPos;
            long newPnt = arrayContentBase + arrayContentScale * newBankHead;
            for (m = curHeadPos; m < lastLength; m++) {
              Object o;
              while ((o = unsafe.getObjectVolatile(curBuf, oldPnt)) == null) {
                Thread.yield();
              }
              unsafe.putObjectVolatile(newBuf, newPnt, o);
              oldPnt += arrayContentScale;
              newPnt += arrayContentScale;
            }
            oldPnt = arrayContentBase;
            for (m = 0; m < curTailPos; m++) {
              Object o;
              while ((o = unsafe.getObjectVolatile(curBuf, oldPnt)) == null) {
                Thread.yield();
              }
              unsafe.putObjectVolatile(newBuf, oldPnt, o);
              oldPnt += arrayContentScale;
            }
          }
          // reallocation of unused buffer is not necessary when copy has succeeded
          nextBank = (int) bankId ^ 1;
          return true;
        }
        // possible garbage: it is possible that on entering to unsafe.compareAndSwapLong()
        // someone else has successfully transposed the array and stored objects there. However,
        // those are small and newBuf is reused next time
        nextBank = (int) bankId;
      }
      long arrayPos = arrayContentBase + arrayContentScale * curTailPos;
      Object tailObject = unsafe.getObjectVolatile(curBuf, arrayPos);
      // The tail slot still holds an element whose pop has not cleared it yet, so the push is
      // refused.
      if (tailObject != null && m == mark) {
        // the tail slot is still occupied and the mark has not changed meantime
        return false;
      }
      // Tail is moved before the store, leaving a short window where a reserved slot is null; pop
      // returns null for it.
      if (unsafe.compareAndSwapLong(this, markOffset, m,
              (curHeadV << 34) | (nextTailV << 4) | bankId)) {
        // A resize started after the reservation waits for this store and copies the object to
        // its place in the new array.
        unsafe.putObjectVolatile(curBuf, arrayPos, object);
        return true;
      }
      // CAS failed due to some collision, we have to retry
    }
  }

  public E pop() {
    for (;;) {
      long m = mark;
      long bankId = m & BANK_MASK;
      Object[] curBuf = bankId == 0 ? bank0 : bank1;
      if (curBuf == null) {
        // this is a mark/bank mismatch. There was a change.
        // fetch again in the assumption that the other bank
        // is already filled in.
        continue;
      }
      long lengthMask = curBuf.length - 1;
      long curTailV = (m >> 4) & POS_MASK;
      long curTailPos = curTailV & lengthMask;
      long curHeadV = (m >> 34) & POS_MASK;
      long curHeadPos = curHeadV & lengthMask;
      // Null is also returned for a reserved but unfilled slot, so callers cannot tell that from
      // empty.
      if (curHeadPos == curTailPos) {
        // empty
        return null;
      }
      long nextHeadV = (curHeadV + 1) & POS_MASK;
      long arrayPos = arrayContentBase + arrayContentScale * curHeadPos;
      Object headObject = unsafe.getObjectVolatile(curBuf, arrayPos);
      if (headObject == null) {
        // something possibly has been pushed and not done yet, so report nothing available.
        return null;
      }
      // Only the thread whose CAS advances head owns the element; clearing the slot afterwards
      // lets a later push reuse it and drops the reference for the garbage collector.
      if (unsafe.compareAndSwapLong(this, markOffset, m,
              (nextHeadV << 34) | (curTailV << 4) | bankId)) {
        // we have incremented. Now, only we have the extracted value, so we put back null
        unsafe.putObjectVolatile(curBuf, arrayPos, null);
        return (E) headObject;
      }
      // CAS failed due to some collision, we have to retry
    }
  }
}

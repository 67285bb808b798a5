/*
 * Defines upper and lower sentinel values for long, string and SpecialOrder comparator orders,
 * plus mutable holders behind the Atomic interface that can be read, replaced, compared-and-set or
 * pushed to their maximum. LongOrder delegates every operation to an AtomicLong. SyncOrder and its
 * subclasses instead guard a plain reference with the holder's own monitor, so get, set and swap
 * calls on one holder run one at a time. Each subclass's setMax writes the matching MAX_ constant
 * declared here, so those constants are the shared ceiling values.
 */
package com.lanveno.vservice.model;

import java.util.concurrent.atomic.AtomicLong;

public class AtomicOrder {
	public interface Atomic<T>{
		public T get();
		public void set(T newValue);
		public boolean compareAndSet(T expected, T newValue);
		public T getAndSet(T newValue);
		/**
		 * Moves the holder to its type's MAX_ sentinel; each implementation picks the constant
		 * itself, so callers pass no value.
		 */
		public void setMax();
	}

	public static final String MAX_STRING_ORDER = "\u5750\u5750\u5750\u5750\u5750\u5750\u5750\u5750";
	
	public static final String MIN_STRING_ORDER = "";

	public static final Long MAX_LONG_ORDER = Long.MAX_VALUE;

	public static final Long MIN_LONG_ORDER = -1L;

	/**
	 * Static fields initialize top to bottom, and the Long fields above are not compile-time
	 * constants, so these comparator sentinels must stay below them or they would be built from
	 * null; each is given true with the max value or false with the min value.
	 */
	public static final SpecialOrder.TimeComparator MAX_DISK_TIME_ORDER = new SpecialOrder.TimeComparator(true, AtomicOrder.MAX_LONG_ORDER);

	public static final SpecialOrder.TimeComparator MIN_DISK_TIME_ORDER = new SpecialOrder.TimeComparator(false, AtomicOrder.MIN_LONG_ORDER);
	
	public static final SpecialOrder.NameComparator MAX_DISK_NAME_ORDER = new SpecialOrder.NameComparator(true, MAX_STRING_ORDER);

	public static final SpecialOrder.NameComparator MIN_DISK_NAME_ORDER = new SpecialOrder.NameComparator(false, MIN_STRING_ORDER);
	
	public static final SpecialOrder.SearchComparator MAX_SEARCH_ORDER = new SpecialOrder.SearchComparator(true, AtomicOrder.MAX_LONG_ORDER);
	
	public static final SpecialOrder.SearchComparator MIN_SEARCH_ORDER = new SpecialOrder.SearchComparator(false, AtomicOrder.MIN_LONG_ORDER);
	

	public abstract static class SyncOrder<T> implements Atomic<T>{
		protected T mValue;
		public SyncOrder(T value){
			mValue = value;
		}
		@Override
		public synchronized T get() {
			return mValue;
		}

		@Override
		public synchronized void set(T newValue) {
			mValue = newValue;
		}

		@Override
		public synchronized boolean compareAndSet(T expected, T newValue) {
			// Succeeds only when the stored value is the very same object as expected and is not
			// null; an equal but distinct instance, or null in both, leaves the value unchanged
			// and returns false.
			if(mValue == expected){
				if(mValue != null && mValue.equals(expected)){
					mValue = newValue;
					return true;
				}
			}
			return false;
		}

		@Override
		public synchronized T getAndSet(T newValue) {
			T current = mValue;
			mValue = newValue;
			return current;
		}
	}

	public static class LongOrder implements Atomic<Long>{
		private final AtomicLong mValue;
		public LongOrder(){
			mValue = new AtomicLong(0);
		}
		public LongOrder(long value){
			mValue = new AtomicLong(value);
		}

		@Override
		public Long get() {
			return mValue.get();
		}

		@Override
		public void set(Long newValue) {
			mValue.set(newValue);
		}

		/**
		 * Both arguments are unboxed, so a null expected or newValue throws NullPointerException
		 * instead of returning false.
		 */
		@Override
		public boolean compareAndSet(Long expected, Long newValue) {
			return mValue.compareAndSet(expected, newValue);
		}

		@Override
		public Long getAndSet(Long newValue) {
			return mValue.getAndSet(newValue);
		}

		@Override
		public void setMax() {
			mValue.set(MAX_LONG_ORDER);
		}
	}

	public static class StringOrder extends SyncOrder<String>{
		public StringOrder(String value) {
			super(value);
		}
		@Override
		public synchronized void setMax() {
			mValue = MAX_STRING_ORDER;
		}
	}
	
	public static class TimeComparatorOrder extends SyncOrder<SpecialOrder.TimeComparator>{
		public TimeComparatorOrder(SpecialOrder.TimeComparator value) {
			super(value);
		}
		@Override
		public synchronized void setMax() {
			mValue = MAX_DISK_TIME_ORDER;
		}
	}
	
	public static class NameComparatorOrder extends SyncOrder<SpecialOrder.NameComparator>{

		public NameComparatorOrder(SpecialOrder.NameComparator value) {
			super(value);
		}
		
		@Override
		public synchronized void setMax() {
			mValue = MAX_DISK_NAME_ORDER;
		}
		
	}
	
	public static class SearchComparatorOrder extends SyncOrder<SpecialOrder.SearchComparator>{

		public SearchComparatorOrder(SpecialOrder.SearchComparator value) {
			super(value);
		}
		
		@Override
		public synchronized void setMax() {
			mValue = MAX_SEARCH_ORDER;
		}
		
	}


}

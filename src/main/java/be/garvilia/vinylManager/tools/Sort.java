/*
 * Sorts lists in place, either by natural order or by a chain of bean properties read by name
 * through Commons BeanUtils. The property-based overloads build a comparator that compares the
 * first named property and moves to the next one only on a tie, treating null as smaller than any
 * value. Descending order comes from sorting ascending and then reversing the whole list. The
 * varargs overload without flags delegates to the case-sensitive comparator.
 */
package be.garvilia.vinylManager.tools;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Sort {

	public static void sort(List<? extends Comparable> l) {
		sort(l, false);
	}

	public static void sort(List<? extends Comparable> l, boolean inverse) {
		// Collections.sort is stable, but the reverse that follows also flips the order of equal
		// elements.
		Collections.sort(l);

		if (inverse) {
			Collections.reverse(l);
		}
	}

	// A call such as sort(list, "artist", "title") resolves here and compares case-sensitively.
	public static void sort(List l, final String... comparers) {
		sort(l, false, comparers);
	}

	public static void sort(List<? extends Comparable> l, final boolean inverse, final boolean ignoreCase,
			final String... comparers) {
		Comparator c = new Comparator() {

			public int compare(Object o1, Object o2) {
				try {
					for (int i = 0; i < comparers.length; i++) {
						Comparable comp1 = (Comparable) PropertyUtils.getProperty(o1, comparers[i]);
						Comparable comp2 = (Comparable) PropertyUtils.getProperty(o2, comparers[i]);

						// Si obligé de tout mettre en minuscule
						if (ignoreCase && comp1 instanceof String && comp2 instanceof String) {
							comp1 = ((String) comp1).toLowerCase();
							comp2 = ((String) comp2).toLowerCase();
						}

						int comp = 0;
						// Null sorts first: null against "x" gives -1, and two nulls tie.
						if (comp1 == null) {
							if (comp2 == null) {
								comp = 0;
							} else {
								comp = -1;
							}
						} else {
							if (comp2 == null) {
								comp = 1;
							} else {
								comp = comp1.compareTo(comp2);
							}
						}

						if (comp == 0) {
							// les deux sont identiques, donc on continue avec le
							// prochain
							continue;
						} else {
							return comp;
						}
					}
					// Tout va bien, les deux sont identiques
					return 0;
				} catch (IllegalAccessException ex) {
					return 0;
				} catch (InvocationTargetException ex) {
					return 0;
				} catch (NoSuchMethodException ex) {
					return 0;
				} catch (ClassCastException ex) {
					return 0;
				}
			}
		};

		Collections.sort(l, c);
		
		// Reversing also moves null values to the end.
		if (inverse) {
			Collections.reverse(l);
		}
	}

	// Same chained comparison as above, without case folding.
	public static void sort(List l, final boolean inverse, final String... comparers) {
		Comparator c = new Comparator() {

			public int compare(Object o1, Object o2) {
				try {
					for (int i = 0; i < comparers.length; i++) {
						Comparable comp1 = (Comparable) PropertyUtils.getProperty(o1, comparers[i]);
						Comparable comp2 = (Comparable) PropertyUtils.getProperty(o2, comparers[i]);

						int comp = 0;
						if (comp1 == null) {
							if (comp2 == null) {
								comp = 0;
							} else {
								comp = -1;
							}
						} else {
							if (comp2 == null) {
								comp = 1;
							} else {
								comp = comp1.compareTo(comp2);
							}
						}

						if (comp == 0) {
							// les deux sont identiques, donc on continue avec le
							// prochain
							continue;
						} else {
							return comp;
						}
					}
					// Tout va bien, les deux sont identiques
					return 0;
				} catch (IllegalAccessException ex) {
					return 0;
				} catch (InvocationTargetException ex) {
					return 0;
				} catch (NoSuchMethodException ex) {
					return 0;
				} catch (ClassCastException ex) {
					return 0;
				}
			}
		};

		Collections.sort(l, c);

		if (inverse) {
			Collections.reverse(l);
		}
	}

}

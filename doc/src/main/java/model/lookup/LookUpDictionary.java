/*
 * Created on the first getInstance, it loads two UTF-8 line resources: a sorted word set and a map
 * from each variant to its ordered replacements. isInDictionary is an exact, case-sensitive
 * lookup, which is why DocumentModel passes lower-case words. findReplacements lists the known
 * variants, then dictionary words within edit distance 2 by nearness, without duplicates and cut
 * to max. addUserVariant adds to the same in-memory map the constructor fills.
 */
package model.lookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeSet;

import model.SuggestedReplacement;

/**
 * The dictionary word list and the known-variants list, both loaded from the resources beside this
 * class; user variants are added to the known-variants list in memory.
 */
public class LookUpDictionary {
	private static LookUpDictionary instance;
	private TreeSet<String> dictionary = new TreeSet<String>();
	private Map<String, List<VariantReplacement>> knownVariants = new HashMap<String, List<VariantReplacement>>();

	private LookUpDictionary() {
		dictionary.addAll(read("dictionary.txt"));
		// Each line is read as variant, tab, replacement; text after a second tab is ignored.
		for (String line : read("known-variants.txt")) {
			String[] pair = line.split("\t");
			// Duplicate pairs in the file are dropped, because addUserVariant returns null for
			// them.
			addUserVariant(pair[0], new ReplacementWord(pair[1]));
		}
	}

	public static synchronized LookUpDictionary getInstance() {
		if (instance == null) {
			instance = new LookUpDictionary();
		}
		return instance;
	}

	private static List<String> read(String resource) {
		List<String> lines = new ArrayList<String>();
		// A resource name without a leading slash resolves beside this class, in model/lookup.
		Scanner in = new Scanner(LookUpDictionary.class.getResourceAsStream(resource), "UTF-8");
		while (in.hasNextLine()) {
			// Lines are trimmed and blank ones skipped, so stray whitespace never becomes a word.
			String line = in.nextLine().trim();
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		in.close();
		return lines;
	}

	public boolean isInDictionary(String word) {
		return dictionary.contains(word);
	}

	/**
	 * Known variants first, then dictionary words within an edit distance of 2, nearest first; at
	 * most max of them.
	 */
	public List<SuggestedReplacement> findReplacements(final String word, int max) {
		List<SuggestedReplacement> found = new ArrayList<SuggestedReplacement>();
		// Known variants come first, in the order they were added.
		for (VariantReplacement vr : knownVariants.getOrDefault(word, Collections.<VariantReplacement>emptyList())) {
			SuggestedReplacement rep = new SuggestedReplacement(word);
			rep.setReplacementWord("KV", vr.getReplacement());
			found.add(rep);
		}
		List<String> close = new ArrayList<String>();
		for (String candidate : dictionary) {
			// Every dictionary word is checked, but editDistance returns at once when the lengths
			// differ by more than 2.
			if (editDistance(word, candidate) <= 2) {
				close.add(candidate);
			}
		}
		// List.sort is stable, so words at the same distance keep the alphabetical order of the
		// TreeSet. For "goode" this gives good (1), goods (1), then code (2).
		close.sort(Comparator.comparingInt((String candidate) -> editDistance(word, candidate)));
		for (String candidate : close) {
			SuggestedReplacement rep = new SuggestedReplacement(word);
			rep.setReplacementWord("Edit distance", new ReplacementWord(candidate));
			// equals compares the old word and the replacement text, so a close word that is
			// already a known variant is not listed twice.
			if (!found.contains(rep)) {
				found.add(rep);
			}
		}
		// A view of the first max entries; a max at or above the size returns them all.
		return found.subList(0, Math.min(max, found.size()));
	}

	/**
	 * @return the new entry, or null when the list has the pair already
	 */
	public VariantReplacement addUserVariant(String variant, ReplacementWord replacement) {
		// The list is created for a new variant before the duplicate check, so even a refused pair
		// leaves an entry in the map.
		List<VariantReplacement> entries = knownVariants.computeIfAbsent(variant, k -> new ArrayList<VariantReplacement>());
		for (VariantReplacement vr : entries) {
			if (vr.getReplacement().getWord().equals(replacement.getWord())) {
				return null;
			}
		}
		VariantReplacement entry = new VariantReplacement(replacement);
		entries.add(entry);
		return entry;
	}

	/**
	 * Levenshtein distance computed with two rolling rows. The distance is never smaller than the
	 * difference in length, so 3 stands for "too far" whenever that difference exceeds 2.
	 */
	private static int editDistance(String a, String b) {
		if (Math.abs(a.length() - b.length()) > 2) {
			return 3;
		}
		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			previous[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			current[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				// Diagonal cost is 0 for equal characters; previous[j] + 1 is a deletion from a
				// and current[j - 1] + 1 is an insertion.
				int substitution = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
				current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
			}
			// Swapping makes previous hold row i. For an empty a the loop never runs and the
			// result is b.length(), so editDistance("goode", "good") gives 1.
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[b.length()];
	}
}

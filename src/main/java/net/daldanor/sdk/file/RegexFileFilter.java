package net.daldanor.sdk.file;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match the whole pattern.
 */
final class RegexFileFilter implements FilenameFilter {

	private final Pattern pattern;

	RegexFileFilter(String pattern) {
		this.pattern = Pattern.compile(pattern);
	}

	@Override
	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}
}

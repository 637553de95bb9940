// Stand-in for the outside ConvenientBanner library, written for this app; not the real library.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {
	Holder createHolder();
}

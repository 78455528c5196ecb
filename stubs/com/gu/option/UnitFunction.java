// Stand-in for the com.gu option library's side-effect function, as DirectoryChooserFragment
// calls it.
package com.gu.option;

public interface UnitFunction<T> {

    void apply(T value);
}

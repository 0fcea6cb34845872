// Stand-in for an obfuscated provider interface (mi.a_2, the shape of javax.inject.Provider).
package mi;

public interface a_2 {

    Object get();
}

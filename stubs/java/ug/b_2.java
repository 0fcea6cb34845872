// Stand-in for an obfuscated members-injector interface (ug.b_2, the shape of dagger.MembersInjector).
package ug;

public interface b_2 {

    void injectMembers(Object instance);
}

// Stand-in for the obfuscated MVI library's command marker (zo.c_2, also named zo.Command):
// a command is work that a feature hands to its command processor.
package zo

interface c_2

typealias Command = c_2

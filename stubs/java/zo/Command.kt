// Stand-in for the obfuscated MVI library's command marker (zo.Command):
// a command is work that a feature hands to its command processor.
package zo

interface Command

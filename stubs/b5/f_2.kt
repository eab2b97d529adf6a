// Stand-in for an obfuscated type that CallbackDispatcher's last kind takes.
package b5

interface f_2
